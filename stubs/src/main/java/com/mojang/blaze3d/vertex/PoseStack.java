// Stand-in for the game client's transform stack: used only as a type.
package com.mojang.blaze3d.vertex;

public class PoseStack {}

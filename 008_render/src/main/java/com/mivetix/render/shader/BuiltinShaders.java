/*
 * Holds GLSL 150 source pairs for textured and vertex-colored drawing, and registerDefaults hands
 * each pair to a ShaderManager under a fixed name. Each vertex shader multiplies position by
 * projection then modelView and passes one attribute on to its fragment shader.
 */
package com.mivetix.render.shader;

/**
 * Built-in shader definitions. These provide default shader sources
 * for common rendering operations.
 */
public final class BuiltinShaders {

    private BuiltinShaders() {}

    /**
     * The output uv must keep the same name as the input of POS_TEX_FRAG, because GLSL links stage
     * outputs to inputs by name.
     */
    public static final String POS_TEX_VERT =
            "#version 150\n" +
            "in vec3 position;\n" +
            "in vec2 texCoord;\n" +
            "out vec2 uv;\n" +
            "uniform mat4 modelView;\n" +
            "uniform mat4 projection;\n" +
            "void main() {\n" +
            "    uv = texCoord;\n" +
            "    gl_Position = projection * modelView * vec4(position, 1.0);\n" +
            "}\n";

    public static final String POS_TEX_FRAG =
            "#version 150\n" +
            "in vec2 uv;\n" +
            "out vec4 fragColor;\n" +
            "uniform sampler2D tex;\n" +
            "void main() {\n" +
            "    fragColor = texture(tex, uv);\n" +
            "}\n";

    /**
     * vertColor pairs with the input of POS_COLOR_FRAG by name, as uv does for the textured pair.
     */
    public static final String POS_COLOR_VERT =
            "#version 150\n" +
            "in vec3 position;\n" +
            "in vec4 color;\n" +
            "out vec4 vertColor;\n" +
            "uniform mat4 modelView;\n" +
            "uniform mat4 projection;\n" +
            "void main() {\n" +
            "    vertColor = color;\n" +
            "    gl_Position = projection * modelView * vec4(position, 1.0);\n" +
            "}\n";

    public static final String POS_COLOR_FRAG =
            "#version 150\n" +
            "in vec4 vertColor;\n" +
            "out vec4 fragColor;\n" +
            "void main() {\n" +
            "    fragColor = vertColor;\n" +
            "}\n";

    /**
     * Register built-in shaders into the given ShaderManager.
     */
    public static void registerDefaults(ShaderManager manager) {
        // ShaderManager.create puts into its map, so a second call replaces these entries with
        // new, uncompiled Shader objects.
        manager.create("hero:pos_tex", POS_TEX_VERT, POS_TEX_FRAG);
        manager.create("hero:pos_color", POS_COLOR_VERT, POS_COLOR_FRAG);
    }
}

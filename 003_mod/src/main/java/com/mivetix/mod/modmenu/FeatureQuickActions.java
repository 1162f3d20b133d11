package com.mivetix.mod.modmenu;

import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.crosshair.CrosshairManager;
import com.mivetix.mod.feature.fullbright.FullbrightFeature;
import com.mivetix.mod.feature.fullbright.FullbrightMode;
import com.mivetix.mod.feature.zoom.ZoomFeature;
import com.mivetix.mod.feature.zoom.ZoomMath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Per-feature quick actions.
 *
 * <p>Every entry is a small record of {@code (id, label, runnable)}. Quick
 * actions only expose controls that change a feature's configuration (e.g.
 * cycling the zoom level or crosshair style) without leaving the Mod Menu.
 *
 * <h3>Extending</h3>
 * Add a new {@code case} to {@link #actionsFor(String)} keyed by the
 * feature id from {@code FeatureRegistry}. Each action persists its own
 * state via {@link SettingsManager#save()}.
 */
public final class FeatureQuickActions {

  /** Compact quick-action entry. */
  public record Action(String id, String label, Runnable run) {}

  private FeatureQuickActions() {}

  /** Returns the quick actions for {@code featureId}, in display order. */
  public static List<Action> actionsFor(String featureId) {
    // A null id returns an immutable empty list; unknown ids return an empty mutable list.
    if (featureId == null) return List.of();
    List<Action> actions = new ArrayList<>();
    // Cases must match feature ids exactly. Any other id gets no actions.
    switch (featureId) {
      case "fullbright":
        actions.add(cycleFullbright());
        break;
      case "crosshair":
        actions.add(cycleCrosshair());
        break;
      case "zoom":
        actions.add(cycleZoom());
        break;
      default:
        break;
    }
    return actions;
  }

  /**
   * Returns a short status label describing the feature's current
   * configuration so users can confirm a quick-action took effect.
   */
  public static String statusFor(String featureId) {
    // Returns null for null or unknown ids, so callers must handle a missing status.
    if (featureId == null) return null;
    return switch (featureId) {
      case "fullbright" -> "Mode: " + FullbrightFeature.getMode().displayName();
      case "crosshair" ->
          "Style: " + CrosshairManager.getType().name().toLowerCase(Locale.ROOT);
      // Shows the zoom value for the stored index, not the index itself.
      case "zoom" ->
          "Level: " + ZoomMath.formatLevel(ZoomMath.zoomForIndex(ZoomFeature.getLevelIndex()));
      default -> null;
    };
  }

  private static Action cycleFullbright() {
    return new Action(
        "fullbright.cycle",
        "Cycle mode",
        () -> {
          FullbrightMode next = FullbrightFeature.getMode().cycle();
          FullbrightFeature.setMode(next);
          // Each click writes the setting and saves immediately.
          SettingsManager.get().setString("visuals.fullbright_mode", next.id());
          SettingsManager.get().save();
        });
  }

  private static Action cycleCrosshair() {
    return new Action(
        "crosshair.cycle",
        "Cycle style",
        () -> {
          CrosshairManager.CrosshairType[] types = CrosshairManager.CrosshairType.values();
          // Wraps from the last constant back to the first; e.g. 3 types at ordinal 2 gives
          // (2+1)%3 = 0. Reordering the enum changes the cycle order.
          int next = (CrosshairManager.getType().ordinal() + 1) % types.length;
          CrosshairManager.setType(types[next]);
          // Stored lowercase, the same form statusFor displays.
          SettingsManager.get().setString("visuals.crosshair_style", types[next].name().toLowerCase(Locale.ROOT));
          SettingsManager.get().save();
        });
  }

  private static Action cycleZoom() {
    return new Action(
        "zoom.cycle",
        "Cycle level",
        () -> {
          ZoomFeature.cycleLevel(1);
          // Read after cycleLevel so the new index is stored. This is the index, not the zoom
          // value.
          SettingsManager.get().setInt("visuals.zoom_level", ZoomFeature.getLevelIndex());
          SettingsManager.get().save();
        });
  }
}

/*
 * Builds the mod's settings screen and writes every edit straight into the live config object.
 * method_60325 adds each category as a header row followed by option rows. The factories bool,
 * intSlider and the three choice builders each take the current value and a setter lambda that
 * assigns into the config held by CubeInfo. Leaving the screen through method_25419 or
 * method_25432 runs applyAndSave, which flushes, saves, revalidates and refreshes the nametag and
 * detector state. The action buttons either open the rank appearance screen, saving first, or
 * empty the cache or database and then disable themselves.
 */
package name.modid.lvl_rank.client.config.gui;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.config.CubeInfoConfig;
import name.modid.lvl_rank.client.network.CubeCraftDetector;
import name.modid.lvl_rank.client.render.NametagDecorator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4667;
import net.minecraft.class_7172;
import net.minecraft.class_7842;

import org.jspecify.annotations.Nullable;

/**
 * The mod's settings screen: a titled scrollable list of categorised option
 * widgets. Edits write straight into the live {@link CubeInfoConfig} (via
 * setter lambdas), and everything is revalidated and saved when the screen
 * is left.
 */
@Environment(EnvType.CLIENT)
public class CubeInfoConfigScreen extends class_4667 {
  /**
   * Translation key for the screen title, passed to the superclass in the constructor.
   */
  private static final class_2561 TITLE =
      class_2561.method_43471("lvl_rank.config.title");

  /** Nametag text shapes offered by the level-format option, shown as previews. */
  private static final List<String> LEVEL_FORMAT_PRESETS = List.of(
      "[Lv. %d]", "[%d]", "Lv. %d", "(%d)", "%d");

  /**
   * The parent may be null; it is handed to the superclass, and method_25419 later switches back
   * to it through field_21335.
   */
  public CubeInfoConfigScreen(@Nullable class_437 parent) {
    super(parent, class_310.method_1551().field_1690, TITLE);
  }

  @Override
  protected void method_60325() {
    // Without the list widget there is nowhere to put rows, so nothing is built; addHeader repeats
    // the same guard.
    if (this.field_51824 == null) {
      return;
    }
    // Every setter lambda below captures this one object, so option changes land in the live
    // config rather than in a copy.
    CubeInfoConfig c = CubeInfo.config();

    // --- Nametag levels -------------------------------------------------
    addHeader(class_2561.method_43471("lvl_rank.config.category.nametags"));
    // The distance is read as a number and rounded for the slider, then clamped by intSlider, e.g.
    // 24.6 shows as 25 and 100 shows as 64.
    this.field_51824.method_20408(
        bool("lvl_rank.config.enableLevelNametags", c.enableLevelNametags,
            v -> c.enableLevelNametags = v),
        bool("lvl_rank.config.showLevelOnSelf", c.showLevelOnSelf,
            v -> c.showLevelOnSelf = v),
        bool("lvl_rank.config.showRankInNametag", c.showRankInNametag,
            v -> c.showRankInNametag = v),
        rankStyleOption(c),
        visibilityOption(c),
        levelFormatOption(c),
        intSlider("lvl_rank.config.maxNametagDistance", 8, 64,
            (int) Math.round(c.maxNametagDistance), v -> c.maxNametagDistance = v));

    // --- Tab-list bars --------------------------------------------------
    addHeader(class_2561.method_43471("lvl_rank.config.category.rankBars"));
    // Bar width is limited to 1 to 6 by the slider range.
    this.field_51824.method_20408(
        bool("lvl_rank.config.enableRankBars", c.enableRankBars,
            v -> c.enableRankBars = v),
        bool("lvl_rank.config.showLevelInTabList", c.showLevelInTabList,
            v -> c.showLevelInTabList = v),
        bool("lvl_rank.config.drawBarForUnknownRank", c.drawBarForUnknownRank,
            v -> c.drawBarForUnknownRank = v),
        intSlider("lvl_rank.config.rankBarWidth", 1, 6, c.rankBarWidth,
            v -> c.rankBarWidth = v));

    // --- Auto-detection -------------------------------------------------
    addHeader(class_2561.method_43471("lvl_rank.config.category.autoWho"));
    // Delay, settle time and cooldown may be zero, but the unknown-player threshold starts at 1.
    this.field_51824.method_20408(
        bool("lvl_rank.config.autoWhoEnabled", c.autoWhoEnabled,
            v -> c.autoWhoEnabled = v),
        bool("lvl_rank.config.autoWhoHideReply", c.autoWhoHideReply,
            v -> c.autoWhoHideReply = v),
        bool("lvl_rank.config.autoWhoAnnounce", c.autoWhoAnnounce,
            v -> c.autoWhoAnnounce = v),
        intSlider("lvl_rank.config.autoWhoDelaySeconds", 0, 30, c.autoWhoDelaySeconds,
            v -> c.autoWhoDelaySeconds = v),
        intSlider("lvl_rank.config.autoWhoSettleSeconds", 0, 15, c.autoWhoSettleSeconds,
            v -> c.autoWhoSettleSeconds = v),
        intSlider("lvl_rank.config.autoWhoMinUnknownPlayers", 1, 40,
            c.autoWhoMinUnknownPlayers, v -> c.autoWhoMinUnknownPlayers = v),
        intSlider("lvl_rank.config.autoWhoCooldownSeconds", 0, 600,
            c.autoWhoCooldownSeconds, v -> c.autoWhoCooldownSeconds = v));

    // --- Player cache ---------------------------------------------------
    addHeader(class_2561.method_43471("lvl_rank.config.category.cache"));
    // The TTL is cast to int, so any fractional part is dropped before the 0 to 240 slider shows
    // it.
    this.field_51824.method_20408(
        bool("lvl_rank.config.persistPlayerDatabase", c.persistPlayerDatabase,
            v -> c.persistPlayerDatabase = v),
        intSlider("lvl_rank.config.databaseRetentionDays", 0, 180,
            c.databaseRetentionDays, v -> c.databaseRetentionDays = v),
        bool("lvl_rank.config.clearCacheOnDisconnect", c.clearCacheOnDisconnect,
            v -> c.clearCacheOnDisconnect = v),
        bool("lvl_rank.config.clearCacheOnMainMenu", c.clearCacheOnMainMenu,
            v -> c.clearCacheOnMainMenu = v),
        intSlider("lvl_rank.config.cacheEntryTtlMinutes", 0, 240,
            (int) c.cacheEntryTtlMinutes, v -> c.cacheEntryTtlMinutes = v));

    // --- Debugging ------------------------------------------------------
    addHeader(class_2561.method_43471("lvl_rank.config.category.debug"));
    this.field_51824.method_20408(
        bool("lvl_rank.config.debugLogging", c.debugLogging,
            v -> c.debugLogging = v),
        bool("lvl_rank.config.debugToChat", c.debugToChat,
            v -> c.debugToChat = v),
        bool("lvl_rank.config.debugIgnoreServerCheck", c.debugIgnoreServerCheck,
            v -> c.debugIgnoreServerCheck = v));

    // --- Actions --------------------------------------------------------
    addHeader(class_2561.method_43471("lvl_rank.config.category.actions"));
    this.field_51824.method_20407(
        class_4185.method_46430(class_2561.method_43471("lvl_rank.config.openRankColors"), b -> {
          // Pending edits are flushed and saved first, so the rank screen, which reads
          // CubeInfo.config(), starts from the values chosen here.
          applyAndSave();
          field_22787.method_1507(new RankAppearanceScreen(this));
        }).method_46431(),
        class_4185.method_46430(class_2561.method_43471("lvl_rank.config.clearCache"), b -> {
          // The size is read before clearing so the confirmation can show how many entries were
          // removed, e.g. 12 entries yields the done message with 12. The button is then disabled
          // to block a second press.
          int n = CubeInfo.cache().size();
          CubeInfo.cache().clear();
          b.method_25355(class_2561.method_43469("lvl_rank.config.clearCache.done", n));
          b.field_22763 = false;
        }).method_46431());
    this.field_51824.method_20407(
        class_4185.method_46430(class_2561.method_43471("lvl_rank.config.clearDatabase"), b -> {
          // The total is taken before clearing for the same reason. saveIfDirty then writes the
          // emptied database at once instead of leaving the change only in memory.
          int n = CubeInfo.database().totalSize();
          CubeInfo.database().clear(null);
          CubeInfo.database().saveIfDirty();
          b.method_25355(class_2561.method_43469("lvl_rank.config.clearDatabase.done", n));
          b.field_22763 = false;
        }).method_46431(),
        null);
  }

  private void addHeader(class_2561 title) {
    if (this.field_51824 == null) {
      return;
    }
    // Each header is a text widget drawn with the screen's font, with the second slot of its row
    // left empty.
    this.field_51824.method_20407(new class_7842(title, this.field_22793), null);
  }

  // --- Option factories ----------------------------------------------------

  private static class_7172<Boolean> bool(String key, boolean value,
                                          Consumer<Boolean> setter) {
    // The tooltip key is the option key plus ".tooltip", e.g. "lvl_rank.config.debugLogging" uses
    // "lvl_rank.config.debugLogging.tooltip". As in every factory here, the start value is given
    // to the constructor and again to method_41748.
    class_7172<Boolean> option = class_7172.method_41750(key,
        class_7172.method_42717(class_2561.method_43471(key + ".tooltip")),
        value, setter::accept);
    option.method_41748(value);
    return option;
  }

  private static class_7172<Integer> intSlider(String key, int min, int max, int value,
                                               IntConsumer setter) {
    // The value label comes from "lvl_rank.config.value" with the option text and the number. The
    // start value is clamped into [min, max], so a stored 90 on a 0 to 30 slider shows as 30.
    class_7172<Integer> option = new class_7172<Integer>(key,
        class_7172.method_42717(class_2561.method_43471(key + ".tooltip")),
        (text, v) -> class_2561.method_43469("lvl_rank.config.value", text, v),
        new class_7172.class_7174(min, max),
        Math.clamp(value, min, max),
        v -> setter.accept(v));
    option.method_41748(Math.clamp(value, min, max));
    return option;
  }

  /**
   * The value set is built raw, so these warnings are suppressed.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static class_7172<CubeInfoConfig.Visibility> visibilityOption(CubeInfoConfig c) {
    // Stored names are upper-cased before valueOf, so a lower-case name still parses. A name with
    // no matching constant makes valueOf throw IllegalArgumentException.
    Codec<CubeInfoConfig.Visibility> codec = Codec.STRING.xmap(
        s -> CubeInfoConfig.Visibility.valueOf(s.toUpperCase(Locale.ROOT)),
        Enum::name);
    // The shown value comes from the config manager, while the setter writes the enum's name
    // string into c.levelVisibility.
    CubeInfoConfig.Visibility value = CubeInfo.configManager().visibility();
    // Each choice is labelled by a key built from the lower-cased constant name under
    // "lvl_rank.config.levelVisibility.".
    class_7172<CubeInfoConfig.Visibility> option = new class_7172<>(
        "lvl_rank.config.levelVisibility",
        class_7172.method_42717(class_2561.method_43471("lvl_rank.config.levelVisibility.tooltip")),
        (text, v) -> class_2561.method_43471(
            "lvl_rank.config.levelVisibility." + v.name().toLowerCase(Locale.ROOT)),
        new class_7172.class_7173(List.of(CubeInfoConfig.Visibility.values()), codec),
        value,
        v -> c.levelVisibility = v.name());
    option.method_41748(value);
    return option;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static class_7172<CubeInfoConfig.RankStyle> rankStyleOption(CubeInfoConfig c) {
    // Follows the same pattern as visibilityOption: upper-cased decoding, the start value from the
    // manager, and the name string written into c.rankNametagStyle.
    Codec<CubeInfoConfig.RankStyle> codec = Codec.STRING.xmap(
        s -> CubeInfoConfig.RankStyle.valueOf(s.toUpperCase(Locale.ROOT)),
        Enum::name);
    CubeInfoConfig.RankStyle value = CubeInfo.configManager().rankStyle();
    class_7172<CubeInfoConfig.RankStyle> option = new class_7172<>(
        "lvl_rank.config.rankNametagStyle",
        class_7172.method_42717(class_2561.method_43471("lvl_rank.config.rankNametagStyle.tooltip")),
        (text, v) -> class_2561.method_43471(
            "lvl_rank.config.rankNametagStyle." + v.name().toLowerCase(Locale.ROOT)),
        new class_7172.class_7173(List.of(CubeInfoConfig.RankStyle.values()), codec),
        value,
        v -> c.rankNametagStyle = v.name());
    option.method_41748(value);
    return option;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static class_7172<String> levelFormatOption(CubeInfoConfig c) {
    // The choices are the presets in order, plus the current format appended last when it is not
    // one of them, e.g. "Level %d" becomes a sixth choice.
    String value = CubeInfo.configManager().levelFormat();
    List<String> values = new ArrayList<>(LEVEL_FORMAT_PRESETS);
    if (!values.contains(value)) {
      values.add(value); // keep a custom format reachable rather than resetting it
    }
    // Choices are labelled with their rendered preview rather than a translation key, and they are
    // stored as plain strings.
    class_7172<String> option = new class_7172<>(
        "lvl_rank.config.levelFormat",
        class_7172.method_42717(class_2561.method_43471("lvl_rank.config.levelFormat.tooltip")),
        (text, v) -> class_2561.method_43470(preview(v)),
        new class_7172.class_7173(List.copyOf(values), Codec.STRING),
        value,
        v -> c.levelFormat = v);
    option.method_41748(value);
    return option;
  }

  /** Renders {@code format} with a sample level, leaving invalid formats as-is. */
  private static String preview(String format) {
    // The format is rendered with 127 as the sample, e.g. "[Lv. %d]" becomes "[Lv. 127]". A format
    // that makes String.format throw, such as "%d %d" with only one argument, is shown unchanged.
    try {
      return String.format(Locale.ROOT, format, 127);
    } catch (RuntimeException e) {
      return format;
    }
  }

  // --- Apply / close ---------------------------------------------------------

  private void applyAndSave() {
    // Flush every option's pending edit into its live binding before saving.
    if (this.field_51824 != null) {
      this.field_51824.method_59869();
    }
    // The config is saved, then revalidated, then the nametag decorator is invalidated, then the
    // detector is refreshed with the current client. Later renders and detection therefore run on
    // the new values.
    CubeInfo.configManager().save();
    CubeInfo.configManager().revalidate();
    NametagDecorator.invalidate();
    CubeCraftDetector.refresh(this.field_22787);
  }

  @Override
  public void method_25432() {
    // Runs whenever this screen is removed, not only on close.
    applyAndSave();
  }

  @Override
  public void method_25419() {
    // Edits are saved before switching back, so the parent sees them immediately.
    applyAndSave();
    this.field_22787.method_1507(this.field_21335); // back to the parent screen
  }
}

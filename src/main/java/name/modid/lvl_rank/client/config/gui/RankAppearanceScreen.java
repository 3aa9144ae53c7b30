/*
 * Lets the player edit rank names and colours, plus the unknown-rank and level text colours.
 * method_25426 turns the config's rank map, unmapped glyphs from the cache and two fixed colour
 * entries into Row objects, and gives each row text fields whose responders copy typed text back
 * into the row. method_25394 redraws the labels and colour swatches from each row's current hex
 * text every frame. method_25419 runs apply, which rebuilds the rank map from the rows, saves and
 * revalidates it, and returns to the parent. The reset button writes defaults into the config and
 * rebuilds the rows from them.
 */
package name.modid.lvl_rank.client.config.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.config.ConfigManager;
import name.modid.lvl_rank.client.config.CubeInfoConfig;
import name.modid.lvl_rank.client.parser.GlyphUtil;
import name.modid.lvl_rank.client.render.NametagDecorator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

import org.jspecify.annotations.Nullable;

/**
 * Edits the config's {@code ranks} map — display name and colour per rank
 * glyph — with one row per configured rank, plus the unmapped glyphs seen so
 * far, and the unknown-rank and level colours. Changes are applied on close.
 */
@Environment(EnvType.CLIENT)
public class RankAppearanceScreen extends class_437 {
  /**
   * Pixel sizes for the row layout. MAX_ROWS only limits how many unmapped glyphs are added;
   * configured ranks are always listed in full.
   */
  private static final int ROW_HEIGHT = 24;
  private static final int SWATCH_WIDTH = 12;
  private static final int NAME_WIDTH = 110;
  private static final int HEX_WIDTH = 70;
  private static final int LABEL_WIDTH = 74;
  private static final int MAX_ROWS = 8;

  private final @Nullable class_437 parent;
  /**
   * Rows in display order, shared by method_25426, method_25394 and apply; they are rebuilt each
   * time the screen initialises.
   */
  private final List<Row> rows = new ArrayList<>();

  @Environment(EnvType.CLIENT)
  private enum RowKind { RANK, UNKNOWN_COLOR, LEVEL_COLOR }

  /** One editable line: which field it maps to and its two text fields. */
  @Environment(EnvType.CLIENT)
  private static final class Row {
    final RowKind kind;
    final @Nullable Integer glyph; // null for the two colour-only rows
    final class_2561 label; // empty for rank rows, caption otherwise
    /**
     * name and hex track the text fields through responders, so render and apply read the latest
     * typed text.
     */
    String name;
    String hex;
    @Nullable class_342 nameField;
    @Nullable class_342 hexField;

    Row(RowKind kind, @Nullable Integer glyph, class_2561 label, String name, String hex) {
      this.kind = kind;
      this.glyph = glyph;
      this.label = label;
      this.name = name;
      this.hex = hex;
    }
  }

  public RankAppearanceScreen(@Nullable class_437 parent) {
    super(class_2561.method_43471("lvl_rank.config.ranks.title"));
    this.parent = parent;
  }

  @Override
  protected void method_25426() {
    // Clearing first stops a second initialisation, such as the one after reset, from duplicating
    // rows.
    this.rows.clear();
    CubeInfoConfig config = CubeInfo.config();

    Map<String, CubeInfoConfig.RankEntry> ranks =
        config.ranks == null ? Map.of() : config.ranks;
    for (Map.Entry<String, CubeInfoConfig.RankEntry> entry : ranks.entrySet()) {
      CubeInfoConfig.RankEntry rank = entry.getValue();
      // Entries whose value is null or whose glyph does not parse get no row. Because apply
      // replaces the whole map, such entries are dropped on close whenever any rank row exists.
      Integer glyph = rank == null ? null : ConfigManager.parseCodePoint(rank.glyph);
      if (glyph == null) {
        continue; // a row without a glyph has nothing to map
      }
      this.rows.add(new Row(RowKind.RANK, glyph,
          class_2561.method_43473(), entry.getKey(),
          rank.color == null ? "#FFFFFF" : rank.color));
    }
    // Newly seen glyphs become starter rows, up to the row limit, unless a
    // known rank already has that glyph.
    int room = Math.max(0, MAX_ROWS - this.rows.size() - 2); // always keep the two fixed colour rows
    for (int cp : CubeInfo.cache().unknownGlyphs()) {
      if (room == 0) {
        break;
      }
      // The Integer glyph is unboxed against the int code point, so values are compared, not
      // references.
      boolean alreadyListed = this.rows.stream()
          .anyMatch(r -> r.glyph != null && r.glyph == cp);
      if (!alreadyListed) {
        this.rows.add(new Row(RowKind.RANK, cp,
            class_2561.method_43473(), GlyphUtil.format(cp), "#FFFFFF"));
        room--;
      }
    }

    // The two fixed colour fields, always the last rows.
    this.rows.add(new Row(RowKind.UNKNOWN_COLOR, null,
        class_2561.method_43471("lvl_rank.config.ranks.unknown"),
        "", config.unknownRankColor == null ? "#5A5A5A" : config.unknownRankColor));
    this.rows.add(new Row(RowKind.LEVEL_COLOR, null,
        class_2561.method_43471("lvl_rank.config.ranks.levelText"),
        "", config.levelColor == null ? "#FFD54F" : config.levelColor));

    // Layout: [label][swatch][name field][hex field], centred.
    int contentWidth = LABEL_WIDTH + 4 + SWATCH_WIDTH + 6 + NAME_WIDTH + 6 + HEX_WIDTH;
    // The content is 74 + 4 + 12 + 6 + 110 + 6 + 70 = 282 pixels wide, so on a 427-pixel screen x0
    // = 213 - 141 = 72. Row i sits at y = 44 + 24·i.
    int x0 = this.field_22789 / 2 - contentWidth / 2;
    int y0 = 44;

    for (int i = 0; i < this.rows.size(); i++) {
      Row row = this.rows.get(i);
      int y = y0 + i * ROW_HEIGHT;
      int fieldX = x0 + LABEL_WIDTH + 4 + SWATCH_WIDTH + 6;
      if (row.kind == RowKind.RANK) {
        class_342 name = new class_342(this.field_22793, fieldX, y, NAME_WIDTH, 20,
            class_2561.method_43471("lvl_rank.config.ranks.name"));
        // Names are capped at 32 characters and hex text at 7, which fits the "#RRGGBB" form.
        name.method_1880(32);
        name.method_1852(row.name);
        name.method_1863(s -> row.name = s);
        row.nameField = name;
        this.method_37063(name);
      }
      class_342 hex = new class_342(this.field_22793, fieldX + NAME_WIDTH + 6, y,
          HEX_WIDTH, 20, class_2561.method_43471("lvl_rank.config.ranks.color"));
      hex.method_1880(7);
      hex.method_1852(row.hex);
      hex.method_1863(s -> row.hex = s);
      row.hexField = hex;
      this.method_37063(hex);
    }

    int listBottom = y0 + this.rows.size() * ROW_HEIGHT;
    // Buttons sit 10 pixels below the last row but never lower than 28 pixels above the bottom.
    // With 10 rows, listBottom is 284, so a 240-pixel-high screen places them at 212.
    int buttonY = Math.min(this.field_22790 - 28, listBottom + 10);
    this.method_37063(class_4185.method_46430(
            class_2561.method_43471("lvl_rank.config.ranks.reset"),
            b -> {
              // Defaults go straight into the live config and are only saved when the screen
              // closes through apply. Fresh instances supply the default colours.
              CubeInfo.config().ranks = CubeInfoConfig.defaultRanks();
              CubeInfo.config().unknownRankColor = new CubeInfoConfig().unknownRankColor;
              CubeInfo.config().levelColor = new CubeInfoConfig().levelColor;
              this.method_41843();
            }).method_46434(this.field_22789 / 2 - 154, buttonY, 150, 20).method_46431());
    this.method_37063(class_4185.method_46430(class_5244.field_24334, b -> this.method_25419())
        .method_46434(this.field_22789 / 2 + 4, buttonY, 150, 20).method_46431());
  }

  @Override
  public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
    super.method_25394(context, mouseX, mouseY, deltaTicks);
    context.method_27534(this.field_22793, this.field_22785,
        this.field_22789 / 2, 16, 0xFFFFFFFF);

    int contentWidth = LABEL_WIDTH + 4 + SWATCH_WIDTH + 6 + NAME_WIDTH + 6 + HEX_WIDTH;
    int x0 = this.field_22789 / 2 - contentWidth / 2;
    int y0 = 44;
    for (int i = 0; i < this.rows.size(); i++) {
      Row row = this.rows.get(i);
      int y = y0 + i * ROW_HEIGHT;
      context.method_27535(this.field_22793, row.label, x0, y + 6, 0xFFFFFFFF);

      int swatchX = x0 + LABEL_WIDTH + 4;
      // parseColor returns -1 here when the text does not parse, so any negative result counts as
      // invalid. A valid colour is forced opaque before the swatch is filled.
      int argb = ConfigManager.parseColor(row.hex, -1);
      boolean valid = argb >= 0;
      // A 1-pixel black border is drawn first, then the swatch over it, black when the colour is
      // invalid.
      context.method_25294(swatchX - 1, y - 1, swatchX + SWATCH_WIDTH + 1, y + 21, 0xFF000000);
      context.method_25294(swatchX, y, swatchX + SWATCH_WIDTH, y + 20,
          valid ? (0xFF000000 | argb) : 0xFF000000);
      if (!valid) {
        // Mark colours that do not parse.
        context.method_27535(this.field_22793,
            class_2561.method_43470("!").method_27692(class_124.field_1061),
            swatchX + 4, y + 6, 0xFFFFFFFF);
      }
    }
  }

  /** Writes the rows back into the live config and persists. */
  private void apply() {
    CubeInfoConfig config = CubeInfo.config();
    Map<String, CubeInfoConfig.RankEntry> ranks = new LinkedHashMap<>();
    for (Row row : this.rows) {
      // For rank rows an unparseable hex is kept as raw text. For the two colour rows it leaves
      // the existing config value unchanged.
      String hex = normaliseHex(row.hex);
      switch (row.kind) {
        case RANK -> {
          if (row.glyph == null) {
            continue;
          }
          // A blank name falls back to the formatted glyph. If two rows share a name, the later
          // row's entry replaces the earlier one but keeps the first row's position in the
          // LinkedHashMap.
          String name = (row.name == null || row.name.isBlank())
              ? GlyphUtil.format(row.glyph) : row.name.trim();
          ranks.put(name, new CubeInfoConfig.RankEntry(
              GlyphUtil.format(row.glyph), hex == null ? row.hex : hex));
        }
        case UNKNOWN_COLOR -> { if (hex != null) config.unknownRankColor = hex; }
        case LEVEL_COLOR -> { if (hex != null) config.levelColor = hex; }
      }
    }
    // Keep the previous map when no rank rows were collected.
    if (!ranks.isEmpty()) {
      config.ranks = ranks;
    }
    // Follows the same save, revalidate and invalidate order as the settings screen, but without
    // the detector refresh.
    CubeInfo.configManager().save();
    CubeInfo.configManager().revalidate();
    NametagDecorator.invalidate();
  }

  /** Canonical {@code #RRGGBB}, or null when the hex text does not parse. */
  private static @Nullable String normaliseHex(@Nullable String text) {
    if (text == null) {
      return null;
    }
    int argb = ConfigManager.parseColor(text, -1);
    // A parsed value is printed as six upper-case hex digits after "#", e.g. 0xFFD54F becomes
    // "#FFD54F".
    return argb < 0 ? null : String.format(Locale.ROOT, "#%06X", argb);
  }

  @Override
  public void method_25419() {
    // Rows are written back before switching to the parent, which may be null.
    apply();
    this.field_22787.method_1507(this.parent);
  }
}

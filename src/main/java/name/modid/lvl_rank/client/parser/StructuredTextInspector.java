package name.modid.lvl_rank.client.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_5251;

import org.jspecify.annotations.Nullable;

/**
 * Turns text component trees into things that can be logged and inspected.
 *
 * <p>A plain string of a component drops every style - colour, formatting, hover text,
 * click events - and keeps only the concatenated literals. {@link #escapeForLog} additionally
 * makes invisible characters visible in log lines.
 */
@Environment(EnvType.CLIENT)
public final class StructuredTextInspector {

	private StructuredTextInspector() {
	}

	/**
	 * Walks the tree and records every literal along with the <b>absolute</b> offset at which
	 * it starts.
	 *
	 * <p>Offsets are what make regex matches reconstructable later: a match found at index
	 * {@code i} in the joined string lies inside exactly one segment, and that segment carries
	 * its style.
	 */
	public static List<TextSegment> flatten(class_2561 text) {
		List<TextSegment> out = new ArrayList<>();
		// A one-element array lets the lambda advance the offset, because a lambda can only
		// capture effectively final locals.
		final int[] cursor = { 0 };
		text.method_27658((style, literal) -> {
			// Empty literals are skipped so that no zero-length segment exists. The cursor
			// advances only by kept text, so each segment's start equals its index in join(): "ab"
			// then "cd" start at 0 and 2.
			if (!literal.isEmpty()) {
				out.add(new TextSegment(cursor[0], literal, style));
				cursor[0] += literal.length();
			}
			return Optional.empty();
		}, class_2583.field_24360);
		return out;
	}

	/** Concatenates segment literals. */
	public static String join(List<TextSegment> segments) {
		StringBuilder sb = new StringBuilder();
		for (TextSegment segment : segments) {
			// Appending in list order rebuilds exactly the string the segment offsets were
			// measured against. For example, index 3 of "abcd" falls in the segment starting at 2.
			sb.append(segment.literal());
		}
		return sb.toString();
	}

	/**
	 * Returns the text of a show-text hover event, or {@code null} for any other hover.
	 */
	public static @Nullable class_2561 hoverText(@Nullable class_2583 style) {
		if (style == null) {
			return null;
		}
		class_2568 event = style.method_10969();
		if (event instanceof class_2568.class_10613 show) {
			return show.comp_3510();
		}
		return null;
	}

	/** Upper-case name of the hover action, or {@code null} when there is no hover event. */
	public static @Nullable String hoverActionName(@Nullable class_2583 style) {
		if (style == null) {
			return null;
		}
		class_2568 event = style.method_10969();
		if (event == null) {
			return null;
		}
		class_2568.class_5247 action = event.method_10892();
		// An event whose action is null is reported as "UNKNOWN", so a null result keeps meaning
		// "no hover event".
		return action == null ? "UNKNOWN" : action.name().toUpperCase(Locale.ROOT);
	}

	/**
	 * Summarises a hover event that is <b>not</b> text - an item or an entity - by naming it
	 * rather than parsing it.
	 */
	public static @Nullable String describeNonTextHover(@Nullable class_2583 style) {
		if (style == null) {
			return null;
		}
		class_2568 event = style.method_10969();
		if (event instanceof class_2568.class_10612 show) {
			// String concatenation prints "null" instead of throwing when the item is null.
			return "item=" + show.comp_3509().method_7909();
		}
		if (event instanceof class_2568.class_10611 show) {
			return "entity=" + show.comp_3508().field_24352;
		}
		return null;
	}

	/** Upper-case name of the click action, or {@code null} when there is no click event. */
	public static @Nullable String clickActionName(@Nullable class_2583 style) {
		if (style == null) {
			return null;
		}
		class_2558 event = style.method_10970();
		if (event == null) {
			return null;
		}
		class_2558.class_2559 action = event.method_10845();
		// As with hover, a missing action becomes "UNKNOWN" rather than null.
		return action == null ? "UNKNOWN" : action.name().toUpperCase(Locale.ROOT);
	}

	/** The payload of the click event as a string, or {@code null} when there is none. */
	public static @Nullable String clickValue(@Nullable class_2583 style) {
		if (style == null) {
			return null;
		}
		class_2558 event = style.method_10970();
		if (event == null) {
			return null;
		}
		if (event instanceof class_2558.class_10609 runCommand) {
			return runCommand.comp_3506();
		}
		if (event instanceof class_2558.class_10610 suggestCommand) {
			return suggestCommand.comp_3507();
		}
		if (event instanceof class_2558.class_10608 openUrl) {
			return openUrl.comp_3505().toString();
		}
		if (event instanceof class_2558.class_10607 openFile) {
			return openFile.comp_3504();
		}
		if (event instanceof class_2558.class_10606 copy) {
			return copy.comp_3503();
		}
		if (event instanceof class_2558.class_10605 changePage) {
			// The page number is rendered in decimal, e.g. 3 becomes "3".
			return Integer.toString(changePage.comp_3502());
		}
		if (event instanceof class_2558.class_11506 custom) {
			return custom.comp_4378().toString();
		}
		// Any other click event type falls back to its own toString, so the result is never null
		// once an event exists.
		return event.toString();
	}

	/**
	 * The style's colour in its string form, or "default" when the style or its colour is absent.
	 */
	public static String colorOf(@Nullable class_2583 style) {
		if (style == null) {
			return "default";
		}
		class_5251 color = style.method_10973();
		return color == null ? "default" : color.method_27723();
	}

	/**
	 * Active flags joined by commas in a fixed order, e.g. bold and underline give
	 * "bold,underline". Returns "none" when no flag is set or the style is null.
	 */
	public static String formattingOf(@Nullable class_2583 style) {
		if (style == null) {
			return "none";
		}
		StringBuilder sb = new StringBuilder();
		appendFlag(sb, style.method_10984(), "bold");
		appendFlag(sb, style.method_10966(), "italic");
		appendFlag(sb, style.method_10965(), "underline");
		appendFlag(sb, style.method_10986(), "strikethrough");
		appendFlag(sb, style.method_10987(), "obfuscated");
		return sb.isEmpty() ? "none" : sb.toString();
	}

	private static void appendFlag(StringBuilder sb, boolean on, String name) {
		if (on) {
			// The comma goes only between names, never before the first.
			if (!sb.isEmpty()) {
				sb.append(',');
			}
			sb.append(name);
		}
	}

	/**
	 * Makes a string safe and useful to embed in a log line: private-use glyphs and control
	 * characters are shown as {@code <U+E306>} tokens instead of being transmitted invisibly to
	 * the console.
	 */
	public static String escapeForLog(String value) {
		// Eight extra chars of slack for a few expanded tokens. The builder still grows if more
		// are needed.
		StringBuilder sb = new StringBuilder(value.length() + 8);
		int i = 0;
		while (i < value.length()) {
			// Walks by code point rather than char, so a surrogate pair is kept or escaped as one
			// unit. U+1F600 spans two chars, so charCount is 2.
			int codePoint = value.codePointAt(i);
			int charCount = Character.charCount(codePoint);
			// Covers C0 controls below 0x20 plus DEL. %04X pads to at least four digits: 0x7
			// becomes "<U+0007>", and supplementary code points print five or six digits.
			if (GlyphUtil.isPrivateUse(codePoint) || codePoint < 0x20 || codePoint == 0x7F) {
				sb.append('<').append(String.format("U+%04X", codePoint)).append('>');
			} else {
				sb.appendCodePoint(codePoint);
			}
			i += charCount;
		}
		return sb.toString();
	}
}

/*
 * Decorates tab-list entries while method_1919 renders. Each name returned by method_1918 may get
 * a level suffix from TabRankBar and, when bars are active, reserved space plus a colour recorded
 * against the resulting text object. When method_1919 later draws that same object through
 * method_27535, the wrapper draws the bar at the text's position first, then the text. The colour
 * map and the rendering flag are per-instance state that lives only between the HEAD and RETURN
 * hooks of method_1919.
 */
package name.modid.lvl_rank.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import name.modid.lvl_rank.client.compat.GameProfileCompat;
import name.modid.lvl_rank.client.render.TabRankBar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_355.class)
public abstract class PlayerListHudMixin {
	/**
	 * An identity map because the lookup must match the exact text instance returned by the
	 * decorator, so two entries with equal-looking text still keep separate colours.
	 */
	@Unique
	private final Map<class_2561, Integer> lvl_rank$barColors = new IdentityHashMap<>();

	@Unique
	private boolean lvl_rank$rendering;

	@Inject(method = "method_1919", at = @At("HEAD"))
	private void lvl_rank$beginRender(class_332 context, int scaledWindowWidth, class_269 scoreboard,
			class_266 objective, CallbackInfo ci) {
		// Clearing at HEAD as well as at RETURN drops anything left over if an earlier render
		// never reached its RETURN hook.
		lvl_rank$barColors.clear();
		lvl_rank$rendering = true;
	}

	@Inject(method = "method_1919", at = @At("RETURN"))
	private void lvl_rank$endRender(class_332 context, int scaledWindowWidth, class_269 scoreboard,
			class_266 objective, CallbackInfo ci) {
		lvl_rank$rendering = false;
		lvl_rank$barColors.clear();
	}

	@ModifyReturnValue(method = "method_1918", at = @At("RETURN"))
	private class_2561 lvl_rank$decorateTabEntry(class_2561 original, class_640 entry) {
		// Outside a method_1919 render, names come back untouched, so no colour is stored that
		// nothing would later clear.
		if (original == null || !lvl_rank$rendering) {
			return original;
		}
		UUID uuid = entry != null && entry.method_2966() != null
				? GameProfileCompat.id(entry.method_2966())
				: null;

		class_2561 decorated = original;

		class_2561 levelSuffix = TabRankBar.levelSuffixFor(uuid);
		if (levelSuffix != null) {
			decorated = TabRankBar.appendLevel(decorated, levelSuffix);
		}

		Integer argb = TabRankBar.active() ? TabRankBar.colorFor(uuid) : null;
		if (argb != null) {
			decorated = TabRankBar.reserveSpace(decorated);
			lvl_rank$barColors.put(decorated, argb);
		}

		return decorated;
	}

	@WrapOperation(method = "method_1919", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_27535(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)V"))
	private void lvl_rank$drawRankBar(class_332 context, class_327 textRenderer, class_2561 text, int x, int y, int color, Operation<Void> original) {
		// Texts not produced by the decorator miss the map and are drawn unchanged.
		Integer argb = lvl_rank$barColors.get(text);
		if (argb != null) {
			TabRankBar.draw(context, x, y, argb);
		}
		original.call(context, textRenderer, text, x, y, color);
	}
}

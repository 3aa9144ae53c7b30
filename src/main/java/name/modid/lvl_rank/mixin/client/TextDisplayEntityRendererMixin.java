/*
 * Wraps the line-splitting call inside class_8138.class_8141's method_62409 so
 * FloatingLabelDecorator can supply its own split result for an entity. It falls back to the
 * normal method_48905 call when the entity has no method_49784 data or when the decorator returns
 * null.
 */
package name.modid.lvl_rank.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import name.modid.lvl_rank.client.render.FloatingLabelDecorator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_8113;
import net.minecraft.class_8138;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
@Mixin(class_8138.class_8141.class)
public abstract class TextDisplayEntityRendererMixin {
	@WrapOperation(method = "method_62409(Lnet/minecraft/class_8113$class_8123;Lnet/minecraft/class_10071;F)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_8113$class_8123;method_48905(Lnet/minecraft/class_8113$class_8123$class_8127;)Lnet/minecraft/class_8113$class_8123$class_8125;"))
	private class_8113.class_8123.class_8125 lvl_rank$appendLevelToServerLabel(class_8113.class_8123 entity, class_8113.class_8123.class_8127 splitter,
			Operation<class_8113.class_8123.class_8125> original) {
		var data = entity.method_49784();
		if (data != null) {
			class_8113.class_8123.class_8125 decorated = FloatingLabelDecorator.split(entity, data, splitter);
			if (decorated != null) {
				return decorated;
			}
		}
		// Going through original rather than calling method_48905 directly keeps any other
		// wrappers on this call in the chain.
		return original.call(entity, splitter);
	}
}

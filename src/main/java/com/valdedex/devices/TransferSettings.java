/*
 * Immutable transfer configuration carried between host, menu, network and saved data. with()
 * applies one edit under rules that depend on the device kind and returns a new record. Network,
 * NBT and item-component forms all come from the same six values, and the saved form omits default
 * values.
 */
package com.valdedex.devices;

import appeng.menu.guisync.PacketWritable;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.component.CustomData;

/** Transfer intervals in ticks, the input face mask and the per-transfer amount limit. */
public record TransferSettings(int inputProbe, int inputWork, int outputProbe, int outputWork,
		int inputs, long transferLimit) implements PacketWritable {
	/**
	 * Probe intervals default to 20 ticks, work intervals to 1, the face mask to empty, and the
	 * limit to Long.MAX_VALUE, the value that write omits and read falls back to.
	 */
	public static final TransferSettings DEFAULT = new TransferSettings(20, 1, 20, 1, 0, Long.MAX_VALUE);

	public enum Field {
		INPUT_PROBE,
		INPUT_WORK,
		OUTPUT_PROBE,
		OUTPUT_WORK,
		FACE,
		AMOUNT
	}

	public enum Kind {
		INTERFACE,
		IMPORT,
		EXPORT
	}

	public record Edit(Field field, long value, int face) {
	}

	public record FaceEdit(int face, boolean enabled) {
		/**
		 * Only faces 0 to 5 change the mask. For example, face 2 enabled on mask 0b000001 gives
		 * 0b000101, disabled it clears that bit, and face 6 returns the mask unchanged.
		 */
		public int apply(int mask) {
			if (this.face < 0 || this.face >= 6)
				return mask;
			int bit = 1 << this.face;
			return this.enabled ? mask | bit : mask & ~bit;
		}
	}

	public TransferSettings(RegistryFriendlyByteBuf buffer) {
		// Must read fields in the same order and widths as writeToPacket; the mask comes back as
		// an unsigned byte, 0 to 255.
		this(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
				buffer.readUnsignedByte(), buffer.readVarLong());
	}

	@Override
	public void writeToPacket(RegistryFriendlyByteBuf buffer) {
		buffer.writeVarInt(this.inputProbe).writeVarInt(this.inputWork)
				.writeVarInt(this.outputProbe).writeVarInt(this.outputWork);
		// Only the low eight bits of the mask are written, which holds a 6-bit face mask whole.
		buffer.writeByte(this.inputs);
		buffer.writeVarLong(this.transferLimit);
	}

	public TransferSettings with(Edit edit, Kind kind) {
		// Edits that are rejected return this same instance, which lets callers compare with
		// equals to skip writing.
		if (edit == null || edit.field == null) return this;
		var value = edit.value;
		// Values above Integer.MAX_VALUE are ignored for every field except AMOUNT, so the
		// narrowing casts below cannot wrap.
		if (edit.field != Field.AMOUNT && value > Integer.MAX_VALUE) return this;
		int ip = this.inputProbe, iw = this.inputWork;
		int op = this.outputProbe, ow = this.outputWork;
		int in = this.inputs;
		var limit = this.transferLimit;
		switch (edit.field) {
			// Zero or negative intervals are ignored, and each field only changes for the kinds it
			// is allowed on: input fields for every kind except EXPORT, output fields for every
			// kind except IMPORT. For example, an INPUT_PROBE edit of 40 on an export bus changes
			// nothing.
			case INPUT_PROBE -> { if (kind != Kind.EXPORT && value > 0) ip = (int) value; }
			case INPUT_WORK -> { if (kind != Kind.EXPORT && value > 0) iw = (int) value; }
			case OUTPUT_PROBE -> { if (kind != Kind.IMPORT && value > 0) op = (int) value; }
			case OUTPUT_WORK -> { if (kind != Kind.IMPORT && value > 0) ow = (int) value; }
			case FACE -> {
				// Face edits apply only to interfaces, and only with value 0 to clear or 1 to set
				// the bit named by edit.face.
				if (kind == Kind.INTERFACE && (value == 0 || value == 1))
					in = new FaceEdit(edit.face, value == 1).apply(in);
			}
			case AMOUNT -> { if (kind != Kind.INTERFACE && value > 0) limit = value; }
		}
		return new TransferSettings(ip, iw, op, ow, in, limit);
	}

	private static final String KEY = "valdedex:transfer_settings";

	public void write(CompoundTag parent) {
		// Default settings store nothing and remove any stored key, so a default device carries no
		// extra data.
		if (this.equals(DEFAULT)) {
			parent.remove(KEY);
			return;
		}
		var tag = new CompoundTag();
		tag.putInt("inputProbe", this.inputProbe);
		tag.putInt("inputWork", this.inputWork);
		tag.putInt("outputProbe", this.outputProbe);
		tag.putInt("outputWork", this.outputWork);
		tag.putInt("inputs", this.inputs);
		if (this.transferLimit != Long.MAX_VALUE) tag.putLong("transferLimit", this.transferLimit);
		parent.put(KEY, tag);
	}

	public static TransferSettings read(CompoundTag parent) {
		// A missing key yields an empty tag, so every value below falls back to its default.
		var tag = parent.getCompound(KEY);
		// Masks stored values to the six face bits; a stored extract flag that is present and
		// false clears the mask.
		int inputs = tag.getInt("inputs") & 0x3F;
		if (tag.contains("extract") && !tag.getBoolean("extract")) inputs = 0;
		// A limit that is absent, zero or negative reads back as Long.MAX_VALUE.
		var limit = tag.getLong("transferLimit");
		return new TransferSettings(
				interval(tag, "inputProbe", DEFAULT.inputProbe), interval(tag, "inputWork", DEFAULT.inputWork),
				interval(tag, "outputProbe", DEFAULT.outputProbe), interval(tag, "outputWork", DEFAULT.outputWork),
				inputs, limit > 0 ? limit : Long.MAX_VALUE);
	}

	/** Output faces from legacy data, only when its eject flag was set. */
	public static int legacyEjectFaces(CompoundTag parent) {
		var tag = parent.getCompound(KEY);
		return tag.getBoolean("eject") ? tag.getInt("outputs") & 0x3F : 0;
	}

	private static int interval(CompoundTag tag, String key, int def) {
		var value = tag.getInt(key);
		// An absent or non-positive interval reads as the default, matching with(), which never
		// accepts one.
		return value > 0 ? value : def;
	}

	public void pack(DataComponentMap.Builder components) {
		// Default settings leave existing custom data untouched, including any key already in it.
		if (this.equals(DEFAULT)) return;
		// Works on a copy of the current custom data, so other keys in it survive and only this
		// key is replaced.
		var tag = components.build().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		this.write(tag);
		components.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}

	public static TransferSettings unpack(DataComponentMap components) {
		return read(components.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag());
	}
}

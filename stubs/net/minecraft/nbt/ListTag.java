// Stand-in for Minecraft's ListTag: an NBT list whose elements share one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {
    }

    ListTag(byte type) {
        this.type = type;
    }

    public byte getElementType() {
        return type;
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int i, Tag tag) {
        check(tag);
        return list.set(i, tag);
    }

    @Override
    public void add(int i, Tag tag) {
        check(tag);
        list.add(i, tag);
    }

    @Override
    public Tag remove(int i) {
        return list.remove(i);
    }

    private void check(Tag tag) {
        if (type == 0) type = tag.getId();
        else if (type != tag.getId()) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }

    public CompoundTag getCompound(int i) {
        // A negative index throws here, while Minecraft's indexed getters return the default for
        // any index out of range.
        return i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public int[] getIntArray(int i) {
        return i < size() && get(i) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0];
    }

    public int getInt(int i) {
        return i < size() && get(i) instanceof NumericTag t ? t.getAsInt() : 0;
    }

    public String getString(int i) {
        return i < size() ? get(i).getAsString() : "";
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag(type);
        for (Tag t : list) copy.list.add(t.copy());
        return copy;
    }
}

/*
 * A growable array list owned by a MenuCursor. add extends the capacity as needed, and get and
 * removeAt check bounds. removeAt also pulls the owner's cursor or scroll offset back so the
 * selection stays within the list.
 */
package game;

final class ObjectList {
	private Object[] items;
	private int size;
	private int growth;
	private final MenuCursor owner;

	private ObjectList(MenuCursor _owner) {
		owner = _owner;
		items = new Object[25];
		growth = 10;
	}

	ObjectList(MenuCursor _owner, byte unused) {
		this(_owner);
	}

	public final int size() {
		return size;
	}

	public final void add(Object o) {
		int needed = size + 1;
		int capacity = items.length;
		if (needed > capacity) {
			Object[] old = items;
			// growth is set to 10 and never changed, so capacity goes 25, 35, 45 and so on; the
			// doubling branch would need a growth of 0 or less.
			int newCapacity = growth > 0 ? capacity + growth : capacity << 1;
			if (newCapacity < needed) {
				newCapacity = needed;
			}
			items = new Object[newCapacity];
			System.arraycopy(old, 0, items, 0, size);
		}
		items[size++] = o;
	}

	public final void clear() {
		// Nulls each used slot so the list holds no stale references.
		for (int k = 0; k < size; k++) {
			items[k] = null;
		}

		size = 0;
	}

	public final Object get(int index) {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
		else
			return items[index];
	}

    static void removeAt(final ObjectList list, final int index) {
		if (index >= list.size) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + list.size);
		}
        if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        final int moveCount = list.size - index - 1;
        if (moveCount > 0) {
            System.arraycopy(list.items, index + 1, list.items, index, moveCount);
        }
        --list.size;
        // Keep the owner's cursor inside the shortened list.
        final int n = MenuCursor.peekCursorIndex(list.owner) + MenuCursor.peekScrollOffset(list.owner);
        // For example, if size drops to 4 with cursor 2 and scroll 2, then 4 >= 4, so the scroll
        // offset becomes 1 and the cursor stays where it is.
        if (n >= list.size) {
            if (MenuCursor.peekScrollOffset(list.owner) > 0) {
                MenuCursor.decrementScrollOffset(list.owner);
            } else {
                MenuCursor.decrementCursorIndex(list.owner);
            }
        }
        // Clears the slot left empty by the shift.
        list.items[list.size] = null;
	}
}

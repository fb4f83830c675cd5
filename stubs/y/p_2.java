// Stand-in for the billing library's immutable list.
package y;

import java.util.AbstractList;

public class p_2<E> extends AbstractList<E> {
    private final Object[] items;

    private p_2(Object... items) {
        this.items = items;
    }

    public static <E> p_2<E> x(E e1, E e2, E e3, E e4) {
        return new p_2<>(e1, e2, e3, e4);
    }

    public static <E> p_2<E> s(E e1) {
        return new p_2<>(e1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}

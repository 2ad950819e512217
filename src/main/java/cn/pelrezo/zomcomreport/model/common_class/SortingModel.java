/*
 * Sorts a list in place by a named property read by reflection. ascending and descending both hand
 * a FieldComparator to Collections.sort. The comparator reads each element's value through a
 * public no-argument getter or, failing that, a declared field up the class chain, and passes the
 * pair to compareValue. Collections.sort is stable, so elements with equal values keep their
 * order.
 */
package cn.pelrezo.zomcomreport.model.common_class;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 调用类的特性进行排序: 按属性名取值(getter或字段),两值都是数字时按数值比较,否则按文字比较
 */
public class SortingModel {

    //从小到大
    public static <T> void ascending(List<T> list, String fieldName) {
        Collections.sort(list, new FieldComparator<T>(fieldName, false));
    }

    //从大到小
    public static <T> void descending(List<T> list, String fieldName) {
        Collections.sort(list, new FieldComparator<T>(fieldName, true));
    }

    private static class FieldComparator<T> implements Comparator<T> {
        private String fieldName;
        private boolean reverse;

        FieldComparator(String fieldName, boolean reverse) {
            this.fieldName = fieldName;
            this.reverse = reverse;
        }

        @Override
        public int compare(T o1, T o2) {
            int result = compareValue(getValue(o1, fieldName), getValue(o2, fieldName));
            // Negating instead of swapping means nulls, which come first in ascending order, come
            // last in descending order.
            return reverse ? -result : result;
        }
    }

    private static int compareValue(Object v1, Object v2) {
        if (v1 == null || v2 == null) {
            // Null ranks below any value, and two nulls compare equal.
            return v1 == null ? (v2 == null ? 0 : -1) : 1;
        }
        String s1 = v1.toString();
        String s2 = v2.toString();
        try {
            // BigDecimal compares by value, so "10" > "9" and "2.50" equals "2.5". If either side
            // is not a number, both fall back to text order, where "10" sorts before "9".
            return new BigDecimal(s1.trim()).compareTo(new BigDecimal(s2.trim()));
        } catch (NumberFormatException e) {
            return s1.compareTo(s2);
        }
    }

    private static Object getValue(Object object, String fieldName) {
        if (object == null) {
            return null;
        }
        // "name" gives getName. An empty fieldName throws StringIndexOutOfBoundsException here,
        // outside the try.
        String getterName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
        try {
            Method method = object.getClass().getMethod(getterName);
            return method.invoke(object);
        } catch (Exception e) {
            // getDeclaredField sees only the exact class, hence the walk up superclasses.
            // setAccessible lets private fields be read.
            for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    return field.get(object);
                } catch (Exception ignored) {
                }
            }
            // Unchecked, so it propagates out of Collections.sort to the caller.
            throw new IllegalArgumentException("no property " + fieldName + " in " + object.getClass().getName());
        }
    }
}

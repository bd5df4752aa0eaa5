// Part of the in-memory Firestore stand-in: turns model objects into stored document values
// and back (public fields and public getters/setters, recursively through lists, maps and
// nested objects, numbers converted to the property's type, @Exclude honoured), and compares
// stored values the way queries order them.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class Mapper {

    private Mapper() {
    }

    // ------------------------------------------------------------------ objects -> stored values

    /**
     * Stored values are null, Boolean, Long, Double, String, byte[], List and Map<String, Object>
     * (and the FieldValue sentinel, which only update() accepts).
     */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof FieldValue) {
            return value;
        }
        // Short and Byte values are widened to Long here. The Firestore SDK instead throws for
        // them, saying only int, long, float and double numbers are supported.
        if (value instanceof Long || value instanceof Integer || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        // A Character is stored as a one-letter String here. The Firestore SDK throws for it
        // instead, saying Characters are not supported and Strings should be used.
        if (value instanceof Character) {
            return String.valueOf(value);
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                map.put((String) entry.getKey(), toStored(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(toStored(element));
            }
            return list;
        }
        if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (value instanceof Number) {
            throw new IllegalArgumentException("Numbers of type " + value.getClass().getSimpleName() + " are not supported");
        }
        return beanToMap(value);
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Property property : properties(bean.getClass()).values()) {
            if (property.readable()) {
                map.put(property.name, toStored(property.read(bean)));
            }
        }
        return map;
    }

    // ------------------------------------------------------------------ stored values -> objects

    static <T> T toObject(Map<String, Object> data, Class<T> type, String where) {
        @SuppressWarnings("unchecked")
        T result = (T) convert(data, type, where);
        return result;
    }

    private static Object convert(Object value, Type type, String where) {
        Class<?> raw = rawClass(type);
        if (value == null) {
            if (raw.isPrimitive()) {
                throw new RuntimeException("Null value can't be set on primitive property (found in " + where + ")");
            }
            return null;
        }
        if (raw == Object.class) {
            return plainCopy(value);
        }
        if (raw == String.class) {
            if (value instanceof String) {
                return value;
            }
            throw mismatch(value, "String", where);
        }
        if (raw == boolean.class || raw == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            throw mismatch(value, "boolean", where);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (!(value instanceof Number)) {
                throw mismatch(value, raw.getSimpleName(), where);
            }
            Number number = (Number) value;
            if (raw == int.class || raw == Integer.class) return number.intValue();
            if (raw == long.class || raw == Long.class) return number.longValue();
            if (raw == double.class || raw == Double.class) return number.doubleValue();
            if (raw == float.class || raw == Float.class) return number.floatValue();
            if (raw == short.class || raw == Short.class) return number.shortValue();
            if (raw == byte.class || raw == Byte.class) return number.byteValue();
            if (raw == Number.class) return number;
            throw mismatch(value, raw.getSimpleName(), where);
        }
        if (raw == byte[].class) {
            if (value instanceof byte[]) {
                return ((byte[]) value).clone();
            }
            throw mismatch(value, "byte[]", where);
        }
        if (raw.isEnum()) {
            if (value instanceof String) {
                for (Object constant : raw.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(value)) {
                        return constant;
                    }
                }
            }
            throw mismatch(value, raw.getSimpleName(), where);
        }
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(value instanceof List)) {
                throw mismatch(value, "List", where);
            }
            Type elementType = typeArgument(type, 0);
            @SuppressWarnings("unchecked")
            Collection<Object> collection = (Collection<Object>) newContainer(raw, where);
            int index = 0;
            for (Object element : (List<?>) value) {
                collection.add(convert(element, elementType, where + "[" + index++ + "]"));
            }
            return collection;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(value instanceof Map)) {
                throw mismatch(value, "Map", where);
            }
            Type valueType = typeArgument(type, 1);
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) newContainer(raw, where);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(),
                        convert(entry.getValue(), valueType, where + "." + entry.getKey()));
            }
            return map;
        }
        if (raw.isArray()) {
            throw new RuntimeException("Deserializing to arrays is not supported (found in " + where + ")");
        }
        if (!(value instanceof Map)) {
            throw mismatch(value, raw.getName(), where);
        }
        return mapToBean(castMap(value), raw, where);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    private static Object mapToBean(Map<String, Object> data, Class<?> type, String where) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + type.getName()
                    + " does not define a no-argument constructor (found in " + where + ")");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create " + type.getName() + " (found in " + where + ")", e);
        }
        Map<String, Property> properties = properties(type);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Property property = properties.get(entry.getKey());
            if (property == null || !property.writable()) {
                // Unknown fields are skipped silently for every class. The Firestore SDK also
                // skips them, but logs a warning about the missing setter or field unless the
                // class carries @IgnoreExtraProperties.
                continue; // extra property: skipped
            }
            String at = where + "." + entry.getKey();
            property.write(bean, convert(entry.getValue(), property.writeType(), at));
        }
        return bean;
    }

    private static Object newContainer(Class<?> raw, String where) {
        if (raw.isAssignableFrom(ArrayList.class)) return new ArrayList<>();
        if (raw.isAssignableFrom(LinkedHashMap.class)) return new LinkedHashMap<>();
        if (raw.isAssignableFrom(HashSet.class)) return new HashSet<>();
        if (raw.isAssignableFrom(TreeMap.class)) return new TreeMap<>();
        try {
            return raw.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create a " + raw.getName() + " (found in " + where + ")", e);
        }
    }

    private static RuntimeException mismatch(Object value, String target, String where) {
        return new RuntimeException("Failed to convert value of type " + value.getClass().getName()
                + " to " + target + " (found in " + where + ")");
    }

    /** A copy with fresh lists and maps, for properties typed Object. */
    static Object plainCopy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), plainCopy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(plainCopy(element));
            }
            return list;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return rawClass(((ParameterizedType) type).getRawType());
        if (type instanceof WildcardType) return rawClass(((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof TypeVariable) {
            Type[] bounds = ((TypeVariable<?>) type).getBounds();
            return bounds.length == 0 ? Object.class : rawClass(bounds[0]);
        }
        if (type instanceof GenericArrayType) {
            return java.lang.reflect.Array.newInstance(
                    rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) {
                return arguments[index];
            }
        }
        return Object.class;
    }

    // ------------------------------------------------------------------ properties of a class

    private static final class Property {
        final String name;
        Field field;      // public field
        Method getter;    // public getX()/isX()
        Method setter;    // public setX(value)

        Property(String name) {
            this.name = name;
        }

        boolean readable() {
            return field != null || getter != null;
        }

        boolean writable() {
            return (field != null && !Modifier.isFinal(field.getModifiers())) || setter != null;
        }

        Object read(Object bean) {
            try {
                return field != null ? field.get(bean) : getter.invoke(bean);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not read property '" + name + "' of " + bean.getClass().getName(), e);
            }
        }

        Type writeType() {
            return field != null && !Modifier.isFinal(field.getModifiers())
                    ? field.getGenericType() : setter.getGenericParameterTypes()[0];
        }

        void write(Object bean, Object value) {
            try {
                if (field != null && !Modifier.isFinal(field.getModifiers())) {
                    field.set(bean, value);
                } else {
                    setter.invoke(bean, value);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not set property '" + name + "' of " + bean.getClass().getName(), e);
            }
        }
    }

    private static final Map<Class<?>, Map<String, Property>> PROPERTIES = new ConcurrentHashMap<>();

    /**
     * Public instance fields, public getters and public one-argument setters; a field wins over
     * an accessor of the same name. A property any of whose members carries @Exclude is left out.
     */
    private static Map<String, Property> properties(Class<?> type) {
        Map<String, Property> cached = PROPERTIES.get(type);
        if (cached != null) {
            return cached;
        }
        Map<String, Property> properties = new LinkedHashMap<>();
        Set<String> excluded = new HashSet<>();
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                continue;
            }
            if (field.isAnnotationPresent(Exclude.class)) {
                excluded.add(field.getName());
                continue;
            }
            property(properties, field.getName()).field = field;
        }
        for (Method method : type.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.isBridge() || method.isSynthetic()
                    || method.getDeclaringClass() == Object.class) {
                continue;
            }
            String name = method.getName();
            int count = method.getParameterTypes().length;
            Class<?> returns = method.getReturnType();
            String propertyName = null;
            boolean isGetter = false;
            if (count == 0 && returns != void.class && name.length() > 3 && name.startsWith("get")) {
                propertyName = decapitalize(name.substring(3));
                isGetter = true;
            } else if (count == 0 && (returns == boolean.class || returns == Boolean.class)
                    && name.length() > 2 && name.startsWith("is")) {
                propertyName = decapitalize(name.substring(2));
                isGetter = true;
            } else if (count == 1 && name.length() > 3 && name.startsWith("set")) {
                propertyName = decapitalize(name.substring(3));
            }
            if (propertyName == null) {
                continue;
            }
            if (method.isAnnotationPresent(Exclude.class)) {
                excluded.add(propertyName);
                continue;
            }
            Property property = property(properties, propertyName);
            if (isGetter) {
                if (property.getter == null) property.getter = method;
            } else if (property.setter == null) {
                property.setter = method;
            }
        }
        for (String name : excluded) {
            properties.remove(name);
        }
        for (Property property : properties.values()) {
            if (property.field != null) {
                property.field.setAccessible(true);
            }
            if (property.getter != null) {
                property.getter.setAccessible(true);
            }
            if (property.setter != null) {
                property.setter.setAccessible(true);
            }
        }
        PROPERTIES.put(type, properties);
        return properties;
    }

    private static Property property(Map<String, Property> properties, String name) {
        Property property = properties.get(name);
        if (property == null) {
            property = new Property(name);
            properties.put(name, property);
        }
        return property;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    // ------------------------------------------------------------------ field paths

    static boolean hasPath(Map<String, Object> data, String path) {
        Object current = data;
        for (String segment : path.split("\\.", -1)) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(segment)) {
                return false;
            }
            current = ((Map<?, ?>) current).get(segment);
        }
        return true;
    }

    static Object getPath(Map<String, Object> data, String path) {
        Object current = data;
        for (String segment : path.split("\\.", -1)) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(segment);
        }
        return current;
    }

    /** Deep copy of a stored map, so that a changed version never shares state with the old. */
    static Map<String, Object> copy(Map<String, Object> data) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            result.put(entry.getKey(), copyValue(entry.getValue()));
        }
        return result;
    }

    private static Object copyValue(Object value) {
        if (value instanceof Map) {
            return copy(castMap(value));
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(copyValue(element));
            }
            return list;
        }
        return value;
    }

    // ------------------------------------------------------------------ ordering of values

    /** Rank of each kind of value: null, booleans, numbers, strings, bytes, lists, maps. */
    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        if (value instanceof byte[]) return 4;
        if (value instanceof List) return 5;
        return 6;
    }

    /** Range filters only match values of the same kind. */
    static boolean comparable(Object x, Object y) {
        return x != null && y != null && rank(x) == rank(y);
    }

    /** Equality as queries see it: same kind and equal (1 equals 1.0). */
    static boolean same(Object x, Object y) {
        return rank(x) == rank(y) && compare(x, y) == 0;
    }

    static int compare(Object x, Object y) {
        int rx = rank(x);
        int ry = rank(y);
        if (rx != ry) {
            return Integer.compare(rx, ry);
        }
        switch (rx) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) x, (Boolean) y);
            case 2:
                if (x instanceof Long && y instanceof Long) {
                    return Long.compare((Long) x, (Long) y);
                }
                // A Long against a Double is compared through doubleValue(), so precision can be
                // lost: 9007199254740993L and 9007199254740992.0 compare as equal here. Firestore
                // compares mixed integers and doubles exactly. Double.compare also puts NaN above
                // every number, while Firestore orders NaN before all other numbers.
                return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
            case 3:
                return ((String) x).compareTo((String) y);
            case 4: {
                byte[] a = (byte[]) x;
                byte[] b = (byte[]) y;
                for (int i = 0; i < Math.min(a.length, b.length); i++) {
                    int c = Integer.compare(a[i] & 0xff, b[i] & 0xff);
                    if (c != 0) return c;
                }
                return Integer.compare(a.length, b.length);
            }
            case 5: {
                List<?> a = (List<?>) x;
                List<?> b = (List<?>) y;
                for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
                    int c = compare(a.get(i), b.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(a.size(), b.size());
            }
            default: {
                List<Map.Entry<String, Object>> a = new ArrayList<>(new TreeMap<>(castMap(x)).entrySet());
                List<Map.Entry<String, Object>> b = new ArrayList<>(new TreeMap<>(castMap(y)).entrySet());
                for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
                    int c = a.get(i).getKey().compareTo(b.get(i).getKey());
                    if (c != 0) return c;
                    c = compare(a.get(i).getValue(), b.get(i).getValue());
                    if (c != 0) return c;
                }
                return Integer.compare(a.size(), b.size());
            }
        }
    }
}

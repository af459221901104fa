package gson.internal;

import a7.t_2;
import a7.u_2;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

public final class Excluder implements u_2, Cloneable {
    public static final Excluder DEFAULT = new Excluder();
    /**
     * -1.0 means no version is set, which turns off every since and until check.
     */
    private double version = -1.0d;
    /**
     * 136 is Modifier.TRANSIENT (128) plus Modifier.STATIC (8), so fields with either modifier are
     * excluded.
     */
    private int modifiers = 136;
    private boolean serializeInnerClasses = true;
    private boolean requireExpose;
    private List<a7.a_2> serializationStrategies = Collections.emptyList();
    private List<a7.a_2> deserializationStrategies = Collections.emptyList();

    /**
     * Excluded when the version annotations fail, when it is a non-static member class and inner
     * classes are off, or when it is anonymous or local.
     */
    private boolean excludeClassByVersion(Class<?> clazz) {
        if (this.version == -1.0d || isValidVersion(clazz.getAnnotation(b7.d_2.class), clazz.getAnnotation(b7.e_2.class))) {
            if (!this.serializeInnerClasses && isInnerClass(clazz)) {
                return true;
            }
            if (isAnonymousOrLocal(clazz)) {
                return true;
            }
            return false;
        }
        return true;
    }

    private boolean excludeByStrategy(Class<?> clazz, boolean serialization) {
        List<a7.a_2> strategies = serialization ? this.serializationStrategies : this.deserializationStrategies;
        for (a7.a_2 exclusionStrategy : strategies) {
            if (exclusionStrategy.b(clazz)) {
                return true;
            }
        }
        return false;
    }

    private boolean isAnonymousOrLocal(Class<?> clazz) {
        // Enums are exempt because an enum constant with a body is itself an anonymous class.
        return !Enum.class.isAssignableFrom(clazz) && (clazz.isAnonymousClass() || clazz.isLocalClass());
    }

    private boolean isInnerClass(Class<?> clazz) {
        return clazz.isMemberClass() && !isStatic(clazz);
    }

    private boolean isStatic(Class<?> clazz) {
        return (clazz.getModifiers() & 8) != 0;
    }

    private boolean isValidSince(b7.d_2 version) {
        // Inclusive bound: with version 2.0, a since of 2.0 is kept and 2.1 is excluded.
        return version == null || !(version.value() > this.version);
    }

    private boolean isValidUntil(b7.e_2 until) {
        // Exclusive bound: with version 2.0, an until of 2.0 is excluded and 2.1 is kept.
        return until == null || !(until.value() <= this.version);
    }

    private boolean isValidVersion(b7.d_2 since, b7.e_2 until) {
        return isValidSince(since) && isValidUntil(until);
    }

    /**
     * Returns null when the type is kept in both directions, so other factories handle it.
     */
    @Override
    public <T> t_2<T> a(final a7.e_2 gson, final g7.a_2<T> type) {
        boolean skipDeserialize;
        final Class<? super T> clazz = type.c();
        boolean excludeClass = excludeClassByVersion(clazz);
        boolean skipSerialize = excludeClass || excludeByStrategy(clazz, true);
        if (excludeClass || excludeByStrategy(clazz, false)) {
            skipDeserialize = true;
        } else {
            skipDeserialize = false;
        }
        if (skipSerialize || skipDeserialize) {
            return new t_2<T>() {
                private t_2<T> cachedDelegate;

                @Override
                public T b(h7.a_2 in) {
                    if (skipDeserialize) {
                        in.U0();
                        return null;
                    }
                    return delegate().b(in);
                }

                @Override
                public void d(h7.c_2 out, T value) {
                    if (skipSerialize) {
                        out.p0();
                    } else {
                        delegate().d(out, value);
                    }
                }

                // Looked up on first use only, skipping this factory, so a type excluded both ways
                // never needs a delegate.
                private t_2<T> delegate() {
                    t_2<T> cached = this.cachedDelegate;
                    if (cached != null) {
                        return cached;
                    }
                    t_2<T> created = gson.m(Excluder.this, type);
                    this.cachedDelegate = created;
                    return created;
                }
            };
        }
        return null;
    }

    @Override
    protected Excluder clone() {
        try {
            return (Excluder) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public boolean excludeClass(Class<?> clazz, boolean serialize) {
        return excludeClassByVersion(clazz) || excludeByStrategy(clazz, serialize);
    }

    public boolean excludeField(Field field, boolean serialize) {
        // Any modifier bit shared with the mask excludes the field.
        if ((this.modifiers & field.getModifiers()) != 0) {
            return true;
        }
        if (this.version != -1.0d && !isValidVersion(field.getAnnotation(b7.d_2.class), field.getAnnotation(b7.e_2.class))) {
            return true;
        }
        if (field.isSynthetic()) {
            return true;
        }
        // The field must carry the b7.a_2 annotation with this direction's flag set.
        if (this.requireExpose) {
            b7.a_2 annotation = field.getAnnotation(b7.a_2.class);
            if (annotation == null || (serialize ? !annotation.serialize() : !annotation.deserialize())) {
                return true;
            }
        }
        if (!this.serializeInnerClasses && isInnerClass(field.getType())) {
            return true;
        }
        if (isAnonymousOrLocal(field.getType())) {
            return true;
        }
        List<a7.a_2> list = serialize ? this.serializationStrategies : this.deserializationStrategies;
        // Field attributes are only built when some strategy will read them.
        if (!list.isEmpty()) {
            a7.b_2 fieldAttributes = new a7.b_2(field);
            for (a7.a_2 exclusionStrategy : list) {
                if (exclusionStrategy.a(fieldAttributes)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}

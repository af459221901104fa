/*
 * Decides which classes and fields Gson leaves out when converting to and from JSON. Classes are
 * dropped by version annotations, by the inner-class and anonymous-or-local rules, and by the
 * exclusion strategies for each direction. Fields are also dropped by modifiers, by being
 * synthetic and by the Expose annotation. As a type adapter factory it wraps an excluded type in
 * an adapter that skips the value when reading and writes null. Types that are not excluded are
 * handed on to the next factory. clone returns a field-by-field copy.
 */
package gson.internal;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;
import com.google.gson.annotations.Until;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

public final class Excluder implements TypeAdapterFactory, Cloneable {
    public static final Excluder DEFAULT = new Excluder();
    /**
     * A value of -1.0 means no version is set, and the Since and Until checks are then skipped.
     */
    private double version = -1.0d;
    /**
     * Fields with either modifier are excluded.
     */
    private int modifiers = Modifier.TRANSIENT | Modifier.STATIC;
    private boolean serializeInnerClasses = true;
    private boolean requireExpose;
    private List<ExclusionStrategy> serializationStrategies = Collections.emptyList();
    private List<ExclusionStrategy> deserializationStrategies = Collections.emptyList();

    /**
     * Returns true when the class must be excluded. With a version set, a Since or Until outside
     * it excludes the class at once. Otherwise inner classes, when those are turned off, and
     * anonymous or local classes are excluded.
     */
    private boolean excludeClassByVersion(Class<?> clazz) {
        if (this.version == -1.0d || isValidVersion(clazz.getAnnotation(Since.class), clazz.getAnnotation(Until.class))) {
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
        List<ExclusionStrategy> strategies = serialization ? this.serializationStrategies : this.deserializationStrategies;
        for (ExclusionStrategy exclusionStrategy : strategies) {
            if (exclusionStrategy.shouldSkipClass(clazz)) {
                return true;
            }
        }
        return false;
    }

    private boolean isAnonymousOrLocal(Class<?> clazz) {
        // Enums are kept because an enum constant with a body is itself an anonymous class.
        return !Enum.class.isAssignableFrom(clazz) && (clazz.isAnonymousClass() || clazz.isLocalClass());
    }

    private boolean isInnerClass(Class<?> clazz) {
        return clazz.isMemberClass() && !isStatic(clazz);
    }

    private boolean isStatic(Class<?> clazz) {
        return (clazz.getModifiers() & Modifier.STATIC) != 0;
    }

    /**
     * With version 1.5, Since(2.0) fails because 2.0 > 1.5, while Since(1.5) passes.
     */
    private boolean isValidSince(Since version) {
        return version == null || !(version.value() > this.version);
    }

    /**
     * The Until bound is exclusive: with version 1.5, Until(1.5) fails and Until(1.6) passes.
     */
    private boolean isValidUntil(Until until) {
        return until == null || !(until.value() <= this.version);
    }

    private boolean isValidVersion(Since since, Until until) {
        return isValidSince(since) && isValidUntil(until);
    }

    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        final boolean skipDeserialize;
        final Class<? super T> clazz = type.getRawType();
        boolean excludeClass = excludeClassByVersion(clazz);
        final boolean skipSerialize = excludeClass || excludeByStrategy(clazz, true);
        if (excludeClass || excludeByStrategy(clazz, false)) {
            skipDeserialize = true;
        } else {
            skipDeserialize = false;
        }
        if (skipSerialize || skipDeserialize) {
            return new TypeAdapter<T>() {
                private TypeAdapter<T> cachedDelegate;

                @Override
                public T read(JsonReader in) throws IOException {
                    if (skipDeserialize) {
                        in.skipValue();
                        return null;
                    }
                    return delegate().read(in);
                }

                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (skipSerialize) {
                        out.nullValue();
                    } else {
                        delegate().write(out, value);
                    }
                }

                // Fetched lazily and cached, since it is needed only for a direction that is not
                // skipped. getDelegateAdapter passes over this factory, so the lookup does not
                // return this adapter again.
                private TypeAdapter<T> delegate() {
                    TypeAdapter<T> cached = this.cachedDelegate;
                    if (cached != null) {
                        return cached;
                    }
                    TypeAdapter<T> created = gson.getDelegateAdapter(Excluder.this, type);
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
            throw new AssertionError(e);
        }
    }

    /**
     * Combines the class checks with the strategies for one direction; create applies the same two
     * checks for both directions.
     */
    public boolean excludeClass(Class<?> clazz, boolean serialize) {
        return excludeClassByVersion(clazz) || excludeByStrategy(clazz, serialize);
    }

    /**
     * The first check that matches excludes the field. FieldAttributes is built only when the
     * direction has strategies to consult.
     */
    public boolean excludeField(Field field, boolean serialize) {
        if ((this.modifiers & field.getModifiers()) != 0) {
            return true;
        }
        if (this.version != -1.0d && !isValidVersion(field.getAnnotation(Since.class), field.getAnnotation(Until.class))) {
            return true;
        }
        if (field.isSynthetic()) {
            return true;
        }
        // The field must carry the Expose annotation with this direction's flag set.
        if (this.requireExpose) {
            Expose annotation = field.getAnnotation(Expose.class);
            if (annotation == null || (serialize ? !annotation.serialize() : !annotation.deserialize())) {
                return true;
            }
        }
        // These two checks look at the field's declared type, not at the class that declares the
        // field.
        if (!this.serializeInnerClasses && isInnerClass(field.getType())) {
            return true;
        }
        if (isAnonymousOrLocal(field.getType())) {
            return true;
        }
        List<ExclusionStrategy> list = serialize ? this.serializationStrategies : this.deserializationStrategies;
        if (!list.isEmpty()) {
            FieldAttributes fieldAttributes = new FieldAttributes(field);
            for (ExclusionStrategy exclusionStrategy : list) {
                if (exclusionStrategy.shouldSkipField(fieldAttributes)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}

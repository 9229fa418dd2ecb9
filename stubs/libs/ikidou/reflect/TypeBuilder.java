// Stand-in written for this project for TypeBuilder (ikidou.reflect), which no registry serves here.
package ikidou.reflect;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** Builds a parameterized type such as List&lt;String&gt;: newInstance(List.class).addTypeParam(String.class).build(). */
public class TypeBuilder {
    private final Class<?> raw;
    private final List<Type> params = new ArrayList<Type>();

    private TypeBuilder(Class<?> raw) {
        this.raw = raw;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw);
    }

    public TypeBuilder addTypeParam(Class<?> clazz) {
        params.add(clazz);
        return this;
    }

    public Type build() {
        if (params.isEmpty()) {
            return raw;
        }
        return TypeToken.getParameterized(raw, params.toArray(new Type[0])).getType();
    }
}

/*
 * Typed configuration key made of a string id, the class of its value and an optional token. Two
 * options are equal when all three match, with a null token matching only another null token.
 * Hashing and toString use the same three values.
 */
package camera.pipeline;

import app.events.SdkInitializer;

public final class Option<T> extends Config.ConfigOption<T>
{
    public final String key;
    public final Class<T> valueClass;
    /**
     * May be null, and then an option matches only options whose token is also null.
     */
    public final Object token;
    
    /**
     * Rejects a null key (message "Null id") before a null valueClass; the token is not checked.
     */
    public Option(final Class valueClass, final Object token, final String key) {
        super();
        if (key == null) {
            throw new NullPointerException("Null id");
        }
        this.key = key;
        if (valueClass != null) {
            this.valueClass = valueClass;
            this.token = token;
            return;
        }
        throw new NullPointerException("Null valueClass");
    }
    
    @Override
    public final boolean equals(final Object o) {
        final boolean b = true;
        if (o == this) {
            return true;
        }
        // Compares with any Config.ConfigOption through its getters, so an instance of another
        // implementation can also be equal.
        if (o instanceof Config.ConfigOption) {
            final Config.ConfigOption option = (Config.ConfigOption)o;
            if (this.key.equals(option.getKey()) && this.valueClass.equals(option.getValueClass())) {
                final Object token = this.token;
                Object token2;
                // Both tokens null counts as equal; if only one is null the options differ.
                if (token == null) {
                    if (option.getToken() == null) {
                        return b;
                    }
                }
                else {
                    token2 = option.getToken();
                    if (token.equals(token2)) {
                        return b;
                    }
                }
                return false;
            }
        }
        return false;
    }
    
    @Override
    public final String getKey() {
        return this.key;
    }
    
    @Override
    public final Object getToken() {
        return this.token;
    }
    
    @Override
    public final Class<T> getValueClass() {
        return this.valueClass;
    }
    
    @Override
    public final int hashCode() {
        final int hashCode = this.key.hashCode();
        final int hashCode2 = this.valueClass.hashCode();
        final Object token = this.token;
        int hashCode3;
        if (token == null) {
            hashCode3 = 0;
        }
        else {
            hashCode3 = token.hashCode();
        }
        // Same scheme as the other value classes here: 0xF4243 equals 1000003, each step
        // multiplies by 1000003 with int wraparound, and a null token contributes 0.
        return (((hashCode ^ 0xF4243) * 1000003 ^ hashCode2) * 1000003 ^ hashCode3);
    }
    
    @Override
    public final String toString() {
        final StringBuilder sb = SdkInitializer.newBuilderWith("Option{id=");
        sb.append(this.key);
        sb.append(", valueClass=");
        sb.append(this.valueClass);
        sb.append(", token=");
        sb.append(this.token);
        sb.append("}");
        return sb.toString();
    }
}

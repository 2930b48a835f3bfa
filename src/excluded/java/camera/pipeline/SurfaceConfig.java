/*
 * Immutable pair of an int surface type and an int size category. Zero is rejected for both.
 * Equality and hashing go through SurfaceConfigUtil, and toString prints both values by name.
 */
package camera.pipeline;

import app.camera.SurfaceConfigUtil;
import app.events.SdkInitializer;
import formats.SizeFormatter;

public final class SurfaceConfig extends SurfaceConfigBase
{
    public final int configSize;
    public final int configType;
    
    /**
     * Zero for either argument throws NullPointerException; configType is checked first.
     */
    public SurfaceConfig(final int configType, final int configSize) {
        super();
        if (configType == 0) {
            throw new NullPointerException("Null configType");
        }
        this.configType = configType;
        if (configSize != 0) {
            this.configSize = configSize;
            return;
        }
        throw new NullPointerException("Null configSize");
    }
    
    @Override
    public final boolean equals(final Object o) {
        final boolean b = true;
        if (o == this) {
            return true;
        }
        // Accepts any SurfaceConfigBase and compares both values through SurfaceConfigUtil.equal.
        if (o instanceof SurfaceConfigBase) {
            final SurfaceConfigBase surfaceConfigBase = (SurfaceConfigBase)o;
            if (!SurfaceConfigUtil.equal(this.configType, surfaceConfigBase.getConfigType())) {
                return false;
            }
            if (!SurfaceConfigUtil.equal(this.configSize, surfaceConfigBase.getConfigSize())) {
                return false;
            }
            return b;
        }
        return false;
    }
    
    @Override
    public final int getConfigSize() {
        return this.configSize;
    }
    
    @Override
    public final int getConfigType() {
        return this.configType;
    }
    
    @Override
    public final int hashCode() {
        // Combines the two SurfaceConfigUtil hashes: (typeHash ^ 1000003) * 1000003 ^ sizeHash,
        // with int wraparound.
        return (SurfaceConfigUtil.hash(this.configType) ^ 0xF4243) * 1000003 ^ SurfaceConfigUtil.hash(this.configSize);
    }
    
    @Override
    public final String toString() {
        final StringBuilder sb = SdkInitializer.newBuilderWith("SurfaceConfig{configType=");
        // Prints names instead of raw ints, using SdkInitializer.imageFormatName for the type and
        // SizeFormatter.sizeName for the size.
        sb.append(SdkInitializer.imageFormatName(this.configType));
        sb.append(", configSize=");
        sb.append(SizeFormatter.sizeName(this.configSize));
        sb.append("}");
        return sb.toString();
    }
}

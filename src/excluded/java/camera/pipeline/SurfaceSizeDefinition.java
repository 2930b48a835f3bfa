/*
 * Holds an optional analysis size and required preview and record sizes as an immutable value read
 * through the SurfaceSizeDefinitionBase getters. equals accepts any base implementation by
 * comparing its getters, hashCode mixes the same three fields, and toString prints all three, so
 * equal definitions agree in all three methods.
 */
package camera.pipeline;

import android.util.Size;

import app.events.SdkInitializer;

public final class SurfaceSizeDefinition extends SurfaceSizeDefinitionBase
{
    /**
     * May be null, since the constructor stores it unchecked; only this field gets null handling
     * in equals and hashCode.
     */
    public final Size analysisSize;
    public final Size previewSize;
    public final Size recordSize;
    
    /**
     * previewSize and recordSize are required and checked in that order. A null one throws
     * NullPointerException naming it.
     */
    public SurfaceSizeDefinition(final Size analysisSize, final Size previewSize, final Size recordSize) {
        this.analysisSize = analysisSize;
        if (previewSize == null) {
            throw new NullPointerException("Null previewSize");
        }
        this.previewSize = previewSize;
        if (recordSize != null) {
            this.recordSize = recordSize;
            return;
        }
        throw new NullPointerException("Null recordSize");
    }
    
    @Override
    public final boolean equals(final Object o) {
        final boolean b = true;
        if (o == this) {
            return true;
        }
        // Matches any SurfaceSizeDefinitionBase by comparing the analysis, preview and record
        // sizes in turn through its getters.
        if (o instanceof SurfaceSizeDefinitionBase) {
            final SurfaceSizeDefinitionBase surfaceSizeDefinitionBase = (SurfaceSizeDefinitionBase)o;
            if (this.analysisSize == null ? surfaceSizeDefinitionBase.getAnalysisSize() != null : !this.analysisSize.equals(surfaceSizeDefinitionBase.getAnalysisSize())) {
                return false;
            }
            // previewSize and recordSize are non-null after construction, so they are compared
            // directly, with no null branch.
            if (!this.previewSize.equals(surfaceSizeDefinitionBase.getPreviewSize())) {
                return false;
            }
            if (!this.recordSize.equals(surfaceSizeDefinitionBase.getRecordSize())) {
                return false;
            }
            // Reached only when all three sizes matched.
            return b;
        }
        return false;
    }
    
    @Override
    public final Size getAnalysisSize() {
        return this.analysisSize;
    }
    
    @Override
    public final Size getPreviewSize() {
        return this.previewSize;
    }
    
    @Override
    public final Size getRecordSize() {
        return this.recordSize;
    }
    
    /**
     * A null analysisSize contributes 0 before mixing, in line with equals treating two null
     * analysis sizes as equal.
     */
    @Override
    public final int hashCode() {
        // Mixes the three sizes in the same order as equals with multiplier 1000003, so equal
        // definitions hash alike.
        return (((this.analysisSize == null ? 0 : this.analysisSize.hashCode()) ^ 0xF4243) * 1000003 ^ this.previewSize.hashCode()) * 1000003 ^ this.recordSize.hashCode();
    }
    
    @Override
    public final String toString() {
        final StringBuilder sb = SdkInitializer.newBuilderWith("SurfaceSizeDefinition{analysisSize=");
        // A null analysisSize is appended as the text null by StringBuilder.append(Object), so
        // toString never throws on it.
        sb.append(this.analysisSize);
        sb.append(", previewSize=");
        sb.append(this.previewSize);
        sb.append(", recordSize=");
        sb.append(this.recordSize);
        sb.append("}");
        return sb.toString();
    }
}

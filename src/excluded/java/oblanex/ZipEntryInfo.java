/*
 * Value object holding the details of one zip entry: name, size, compression method, whether it is
 * partial or marks the end of the archive, and its header bytes. equals compares against any
 * ZipEntryMetadata through its getters, and hashCode mixes the same six fields in a fixed order.
 */
package oblanex;

import java.util.Arrays;

import util.StringBuilders;

public final class ZipEntryInfo extends ZipEntryMetadata {
    public final String name;
    public final long size;
    public final int compressionMethod;
    public final boolean partial;
    public final boolean endOfArchive;
    /**
     * The array is stored and returned as given, without copying, so every holder of the reference
     * sees changes made to it.
     */
    public final byte[] headerBytes;

    public ZipEntryInfo(String name, long size, int compressionMethod,
                 boolean partial, boolean endOfArchive, byte[] headerBytes) {
        this.name = name;
        this.size = size;
        this.compressionMethod = compressionMethod;
        this.partial = partial;
        this.endOfArchive = endOfArchive;
        this.headerBytes = headerBytes;
    }

    @Override
    public final int getCompressionMethod() {
        return this.compressionMethod;
    }

    @Override
    public final long getSize() {
        return this.size;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final boolean isEndOfArchive() {
        return this.endOfArchive;
    }

    @Override
    public final boolean isPartial() {
        return this.partial;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ZipEntryMetadata)) {
            return false;
        } else {
            ZipEntryMetadata zipEntryInfo = (ZipEntryMetadata) obj;
            // The name is compared null-safely. For another ZipEntryInfo the array field is read
            // directly; otherwise getHeaderBytes() is used. Arrays.equals compares the contents
            // and treats two null arrays as equal.
            return (this.name == null ? zipEntryInfo.getName() == null : this.name.equals(zipEntryInfo.getName())) && this.size == zipEntryInfo.getSize() &&
                    this.compressionMethod == zipEntryInfo.getCompressionMethod() && this.partial == zipEntryInfo.isPartial() &&
                    this.endOfArchive == zipEntryInfo.isEndOfArchive() && Arrays.equals(this.headerBytes, zipEntryInfo instanceof ZipEntryInfo ?
                    ((ZipEntryInfo) zipEntryInfo).headerBytes : zipEntryInfo.getHeaderBytes());
        }
    }

    @Override
    public final byte[] getHeaderBytes() {
        return this.headerBytes;
    }

    @Override
    public final int hashCode() {
        int nameHash = this.name == null ? 0 : this.name.hashCode();
        long sizeValue = this.size;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        int partialHash = this.partial ? 1231 : 1237;
        int endOfArchiveHash = this.endOfArchive ? 1231 : 1237;
        // Each field is XORed into the running value, which is then multiplied by 1000003; the
        // long size is folded to an int by XORing its high and low 32 bits. Reordering the terms
        // changes every hash value.
        return (((partialHash ^ (((nameHash ^ 1000003) * 1000003 ^ (int) (sizeValue ^ sizeValue >>> 32)) * 1000003 ^ this.compressionMethod) * 1000003) * 1000003 ^ endOfArchiveHash) * 1000003 ^ Arrays.hashCode(this.headerBytes));
    }

    @Override
    public final String toString() {
        String entryName = this.name;
        long entrySize = this.size;
        int method = this.compressionMethod;
        boolean isPartial = this.partial;
        boolean isEnd = this.endOfArchive;
        String headerBytesText = Arrays.toString(this.headerBytes);
        // Arrays.toString renders the header bytes as a bracketed decimal list, or "null" for a
        // null array.
        return StringBuilders.of("ZipEntry{name=").append(entryName).append(", size=").append(entrySize).append(", compressionMethod=").append(method).append(", isPartial=").append(isPartial).append(", isEndOfArchive=").append(isEnd).append(", headerBytes=").append(headerBytesText).append("}").toString();
    }
}

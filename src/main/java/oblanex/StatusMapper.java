/*
 * Maps one integer status value to another integer.
 */
package oblanex;

public interface StatusMapper {
    int mapStatus(int status);
}

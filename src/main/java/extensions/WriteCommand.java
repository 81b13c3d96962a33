/*
 * Consumes one int word when executed; usable as a lambda.
 */
package extensions;

@FunctionalInterface
public interface WriteCommand {
    void execute(int d);
}

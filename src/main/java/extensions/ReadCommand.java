/*
 * Produces one int word when executed; usable as a lambda.
 */
package extensions;

@FunctionalInterface
public interface ReadCommand {
    int execute();
}

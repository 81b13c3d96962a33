/*
 * Functional interface that maps one int to another without boxing.
 */
package extensions;

@FunctionalInterface
public interface IntToIntFunction
{
    int execute(int x);
}

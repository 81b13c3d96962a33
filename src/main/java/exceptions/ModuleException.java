/*
 * Module loading error whose message is the fixed defaultError text followed by the caller's
 * detail.
 */
package exceptions;

@SuppressWarnings("serial")
public class ModuleException extends SException
{
    private static String defaultError = "Erro a carregar M\u00c2\u2014dulo do ficheiro de configura\u00c2\ufffd\u00c2\u2039o. ";

    public ModuleException(String error)
    {
        super(defaultError + error);
    }
}

/*
 * Declares parsing of a named input stream, with or without an output stream, plus extension and
 * instruction accessors.
 */
package assembler;

import java.io.InputStream;
import java.io.OutputStream;

public interface IParser {

    public String parsingFile(String inputName, InputStream us);
    public String parsingFile(String inputName, InputStream us, OutputStream out);

    public String getExt();

    public String getExtExplain();

    public IInstruction getInstruction();
}

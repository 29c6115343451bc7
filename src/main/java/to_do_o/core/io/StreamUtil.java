package to_do_o.core.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
  //Writing from an InputStream to an OutputStream, closing the OutputStream afterwards
  public static void writeInputStreamToOutputStream(InputStream is, OutputStream os) throws IOException {
        
      // Copies in 1024-byte chunks until read reports end of stream with -1, so the copy ends only
      // when the input side is closed.
      byte[] buffer = new byte[1024];
      int len =is.read(buffer);
      while(len>= 0){
          os.write(buffer,0, len);
          len =is.read(buffer);
      }
      // On success the output stream is always flushed and closed here, so callers must not reuse
      // it. The input stream is left open.
      os.flush();
      os.close();
      
  }

  //Writing from an InputStream to a file, closing the file afterwards
  public static void writeInputStreamToFile(InputStream is, String file) throws IOException {
    // The FileOutputStream truncates an existing file. It is closed by the copy, not here.
    writeInputStreamToOutputStream(is, new FileOutputStream(file));
  }
  
  
  
  
   /** The string to be parsed. */
    private String oid;
 
    /** The index of the next character to parse, or -1 when done. */
    private int index;
 
    /**
     * With this constructor oid stays null, so only the string constructor prepares the tokenizer.
     */
    public StreamUtil() {
    }
 
    /**
     * Constructor for a tokenizer splitting 'oid' at dots.
     * @param oid0 the object id to be tokenized
     */
    public StreamUtil(String oid0) {
        oid = oid0;
        index = 0;
    }
 
    /**
     * Returns true if more tokens.
     * @return  true if more tokens exist, false otherwise
     */
    public boolean hasMoreTokens() {
        return index != -1;
    }
 
    /**
     * Calculates the next token and returns it.
     * @return the token 
     */
    public String nextToken() {
        if (index == -1) {
            return null;
        }
        String ret;
        // Splits at each dot. "1.2.3" yields "1", "2", "3", then hasMoreTokens is false. "1."
        // yields "1" then "", and "" yields one empty token.
        int i = oid.indexOf('.', index);
        if (i == -1) {
            ret = oid.substring(index);
            index = -1;
        } else {
            ret = oid.substring(index, i);
            index = i + 1;
        }
 
        return ret;
    }
    
}

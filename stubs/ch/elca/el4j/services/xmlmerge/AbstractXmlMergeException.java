/*
 * Stand-in for the base exception of the EL4J XML merge library, which no registry serves.
 * SWTMainShell catches it from ToDoOMerger.merge, which throws it when the trees cannot be merged.
 */
package ch.elca.el4j.services.xmlmerge;

public abstract class AbstractXmlMergeException extends Exception {
  public AbstractXmlMergeException(String message, Throwable cause) {
    super(message, cause);
  }
}

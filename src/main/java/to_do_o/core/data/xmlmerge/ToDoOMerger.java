package to_do_o.core.data.xmlmerge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import ch.elca.el4j.services.xmlmerge.AbstractXmlMergeException;

/**
 * Merges two to-do trees: the local items in their order, then the items only the incoming tree
 * has. Items of the same kind and text on the same level become one item, done if done on either
 * side, with their children merged the same way.
 */
public final class ToDoOMerger {

  /**
   * Thrown when a tree cannot be read or the merged tree cannot be built.
   */
  private static final class MergeException extends AbstractXmlMergeException {
    MergeException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  /**
   * Writes the merge of the local and the incoming file into the merged file.
   */
  public final void merge(String local, String incoming, String merged) throws AbstractXmlMergeException, IOException {
    Document mergedDoc;
    Element localRoot;
    Element incomingRoot;
    try {
      // One builder reads both trees and also creates the result document.
      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      localRoot = builder.parse(new File(local)).getDocumentElement();
      incomingRoot = builder.parse(new File(incoming)).getDocumentElement();
      mergedDoc = builder.newDocument();
    } catch (ParserConfigurationException e) {
      throw new MergeException("Could not read the trees to merge", e);
    } catch (SAXException e) {
      throw new MergeException("Could not read the trees to merge", e);
    }

    Element root = mergedDoc.createElement("to-do-o");
    mergedDoc.appendChild(root);
    // Items go into mergedDoc, because every copy is imported into out's owner document.
    mergeItems(root, localRoot, incomingRoot);

    // The merged file is opened only after both trees were read and merged, so a failed parse
    // leaves it untouched.
    FileOutputStream os = new FileOutputStream(merged);
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(new DOMSource(mergedDoc), new StreamResult(os));
    } catch (TransformerException e) {
      throw new MergeException("Could not write the merged tree", e);
    } finally {
      // The stream is closed on every path, also when the transform throws.
      os.close();
    }
  }

  /**
   * Appends to out the children of local merged with those of incoming (which may be null).
   */
  private void mergeItems(Element out, Element local, Element incoming) {
    // The incoming children not yet matched; a match is removed, so one incoming item pairs with
    // at most one local item. Example: local [a, a] and incoming [a] merge the first a with the
    // incoming one, and the second a stays local only.
    List rest = childElements(incoming);
    List items = childElements(local);

    for (int i = 0; i < items.size(); i++) {
      Element item = (Element) items.get(i);

      // the first incoming item of the same kind and text on this level
      Element twin = null;
      for (int j = 0; j < rest.size() && twin == null; j++) {
        Element candidate = (Element) rest.get(j);
        if (candidate.getTagName().equals(item.getTagName()) && candidate.getAttribute("text").equals(item.getAttribute("text"))) {
          twin = candidate;
          rest.remove(j);
        }
      }

      // the local item's attributes (text, done, icon) are kept
      Element copy = (Element) out.getOwnerDocument().importNode(item, false);
      // Done wins: the local value is already copied, and an incoming "true" overrides a local
      // pending.
      if (twin != null && "true".equals(twin.getAttribute("done"))) {
        copy.setAttribute("done", "true");
      }
      out.appendChild(copy);
      // twin may be null; then only the local children are copied.
      mergeItems(copy, item, twin);
    }

    // items only in the incoming tree
    for (int i = 0; i < rest.size(); i++) {
      Element item = (Element) rest.get(i);
      Element copy = (Element) out.getOwnerDocument().importNode(item, false);
      out.appendChild(copy);
      mergeItems(copy, item, null);
    }
  }

  /**
   * Returns a new list, so removals in mergeItems leave the DOM alone; a null parent gives an
   * empty list, and text and comment nodes are skipped.
   */
  private List childElements(Element parent) {
    List elements = new ArrayList();
    if (parent != null) {
      for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
        if (node instanceof Element) {
          elements.add(node);
        }
      }
    }
    return elements;
  }
}

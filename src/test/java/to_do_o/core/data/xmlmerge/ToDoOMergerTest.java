/*
 * Tests merging a local and an incoming to-do tree into the merged file: items match by kind and
 * text, and unmatched incoming items are appended. Each test writes the two input files, and
 * clean() makes sure the folder exists and removes the merged file beforehand. xml() flattens a
 * file into one string for comparison.
 */
package to_do_o.core.data.xmlmerge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ch.elca.el4j.services.xmlmerge.AbstractXmlMergeException;
import to_do_o.core.config.SWTConstants;

public class ToDoOMergerTest {

    static final String LOCAL = SWTConstants.DEFAULT_XML_FILE, INCOMING = SWTConstants.INCOMING_XML_FILE;

    @BeforeEach
    void clean() {
        new File(SWTConstants.FOLDER).mkdirs();
        new File(SWTConstants.MERGED_XML_FILE).delete();
    }

    @Test
    void mergesItemsOfTheSameKindAndTextAndAddsTheIncomingOnes() throws Exception {
        Files.writeString(Path.of(LOCAL), "<to-do-o><to-do text='A' done='true' icon='red'><note text='n'/></to-do>"
                + "<note text='B'/><to-do text='C' done='false' icon='blue'/></to-do-o>");
        Files.writeString(Path.of(INCOMING), "<to-do-o><to-do text='B' done='false' icon='blue'/>"
                + "<to-do text='C' done='true' icon='green'><to-do text='D' done='false' icon='blue'/></to-do>"
                + "<to-do text='A' done='false' icon='blue'><note text='n'/></to-do></to-do-o>");
        new ToDoOMerger().merge(LOCAL, INCOMING, SWTConstants.MERGED_XML_FILE);
        // A is true locally and false incoming, so it stays true with its red icon; C is false and
        // true, so it becomes true but keeps blue and gains D; incoming B is a to-do, so it does
        // not match note B and is added last.
        assertEquals("to-do A true red(note n  ())note B  ()to-do C true blue(to-do D false blue())to-do B false blue()",
                xml(SWTConstants.MERGED_XML_FILE));
    }

    @Test
    void refusesAnUnparsableTree() throws Exception {
        Files.writeString(Path.of(LOCAL), "<to-do-o/>");
        // Cut off inside a tag, so the incoming file is not well-formed XML.
        Files.writeString(Path.of(INCOMING), "<to-do-o><to-do");
        assertThrows(AbstractXmlMergeException.class,
                () -> new ToDoOMerger().merge(LOCAL, INCOMING, SWTConstants.MERGED_XML_FILE));
    }

    /** Kind, text, done and icon of each item, children in brackets. */
    public static String xml(String file) throws Exception {
        return items(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getDocumentElement());
    }

    static String items(Element parent) {
        String s = "";
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only elements count, so text and whitespace nodes are skipped. Missing attributes
            // read as empty strings, so a note prints as "note n  ()".
            if (n instanceof Element e) {
                s += e.getTagName() + " " + e.getAttribute("text") + " " + e.getAttribute("done") + " "
                        + e.getAttribute("icon") + "(" + items(e) + ")";
            }
        }
        return s;
    }
}

/*
 * Edits XML with the XmlDom4j helpers and with XmlJdom, writes each result to a temporary file,
 * and reads it back to check attributes, text, node order and removed nodes.
 */
package io.github.zenlerix.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void editWithDom4j() throws Exception {
		String file = tmp.newFile("a.xml").getPath();
		Document doc = XmlDom4j.stringToDocument("<root><ds id=\"1\" name=\"main\"><p name=\"url\" value=\"u\"/></ds><item k=\"v\">old</item><item>gone</item><item>O'Brien</item></root>");
		// Inserts the user parameter at index 0 under ds, ahead of url.
		XmlDom4j.addNode(doc, "<p name=\"user\" value=\"sa\"/>", "/root/ds", 0);
		XmlDom4j.updateAttribute(doc, "/root/item[@k]", "k", "w");
		// Replaces attribute k on the item now marked w with an attribute key of value x.
		XmlDom4j.updateAttribute(doc, "/root/item[@k='w']", "k", "key", "x");
		XmlDom4j.removeNodeToText(doc, "//item", "gone", false);
		// The apostrophe in O'Brien checks that matching by text works when the text contains a
		// quote.
		XmlDom4j.removeNodeToText(doc, "//item", "O'Brien", false);
		assertTrue(XmlDom4j.write(doc, file));

		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "u");
		map.put("user", "sa");
		// getMap pairs each p element's name with its value.
		assertEquals(map, XmlDom4j.getMap(file, "/root/ds/p"));
		Document back = XmlDom4j.getDocument(file);
		assertEquals("<item key=\"x\">old</item>", XmlDom4j.getString(XmlDom4j.getElement(back, "/root/item")));
		assertEquals(1, XmlDom4j.getElements(back, "/root/item").size());

		map.put("id", "1");
		map.put("name", "main");
		// getMaps keys each ds by its name, and its map holds the ds attributes plus the
		// name-value pairs of its p children.
		assertEquals(map, XmlDom4j.getMaps(back, "/root/ds").get("main"));
	}

	@Test
	public void editWithJdom() throws Exception {
		String file = tmp.newFile("b.xml").getPath();
		XmlJdom xml = new XmlJdom();
		xml.write("<root><a>1</a><b>2</b></root>", file);
		org.jdom.Document doc = xml.readToDocument(file);
		xml.addNode(doc, new Element("c").setText("3"), "/root", 0);
		xml.addAttribute(doc, "/root/b", "x", "y");
		xml.updateText(doc, "/root/b", "22");
		xml.removeNode(doc, "/root/a");
		// Counts this process's open file descriptors through /proc, which exists only on Linux;
		// the two writes must leave the count unchanged, so each write closes its file.
		int open = new File("/proc/self/fd").list().length;
		xml.write(doc.getRootElement(), file);
		xml.write(doc, file);
		assertEquals(open, new File("/proc/self/fd").list().length);
		// The target lies under a regular file, so writing cannot create it and must throw.
		assertThrows(RuntimeException.class, () -> xml.write(doc, new File(file, "c.xml").getPath()));

		xml.addXml("<d>4</d>", file);
		// c sits first, a is gone, b carries the new attribute and text, and addXml appended d at
		// the end.
		assertEquals("<root><c>3</c><b x=\"y\">22</b><d>4</d></root>", XmlJdom.elementToString(xml.readToDocument(file).getRootElement()));
	}

}

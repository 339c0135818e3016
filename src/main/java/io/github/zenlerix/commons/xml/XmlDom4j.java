package io.github.zenlerix.commons.xml;

import io.github.zenlerix.commons.Lang;
import io.github.zenlerix.commons.io.FileUtil;
import io.github.zenlerix.commons.verify.Empty;

import java.io.FileOutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.jaxen.SimpleVariableContext;
import org.xml.sax.SAXException;

/**
 * 操作xml类
 */
public class XmlDom4j {

	/**
	 * 创建不解析外部实体的SAXReader
	 * 
	 * @return SAXReader对象
	 */
	private static SAXReader createReader() {
		// External general and parameter entities are turned off, so a DOCTYPE cannot pull other
		// files or URLs into the parse.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// If the parser rejects a feature, the trace is printed and the reader is returned
			// with that feature at its default.
			e.printStackTrace();
		}
		return reader;
	}

	/**
	 * 将一个Document生成 compact的xml
	 * 
	 * 
	 * @param doc
	 * @param fileName
	 * 
	 */
	public static void writeCompactFormat(Branch doc, String fileName) {
		XMLWriter output = null;
		// Compact format drops indentation and line breaks. Failures are thrown through
		// Lang.wrapThrow, while write(Branch, String) returns false instead.
		OutputFormat format = OutputFormat.createCompactFormat();
		try (FileOutputStream stream = new FileOutputStream(fileName)) {
			output = new XMLWriter(stream, format);
			output.write(doc);
			output.flush();
			output.close();
		} catch (Exception e) {
			throw Lang.wrapThrow(e);
		}
	}

	/**
	 * 将字符串写入xml
	 *
	 * @param strXml
	 * @param fileName
	 *
	 */
	public static void write(String strXml, String fileName) {
		FileUtil.write(fileName, strXml);
	}

	/**
	 * 将一个doc写入xml
	 * 
	 * @param doc     要写出的文档对象
	 * @param fileName 要生成的xml文件
	 * @return 操作是否成功
	 * 
	 */
	public static boolean write(Branch doc, String fileName) {
		boolean rtn = false;
		XMLWriter output = null;
		// Pretty printed. Any failure is printed and reported as false rather than thrown.
		OutputFormat format = OutputFormat.createPrettyPrint();
		try (FileOutputStream stream = new FileOutputStream(fileName)) {
			output = new XMLWriter(stream, format);
			output.write(doc);
			output.close();
			rtn = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * 读取xml文件并转为xml字符串
	 * 
	 * @param filename xml文件路径
	 * @return xml字符串
	 * 
	 */
	public static String getString(String filename) {
		// getDocument returns null for a missing or malformed file, and then this line throws
		// NullPointerException.
		return getDocument(filename).asXML();
	}

	/**
	 * 获取doc对象
	 * 
	 * @param filename xml文件路径
	 * @return doc对象
	 * 
	 */
	public static Document getDocument(String filename) {
		Document doc = null;
		SAXReader r = createReader();
		try {
			// The string is handed to the reader as a system ID. A parse error gives null, not an
			// exception.
			doc = r.read(filename);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 获取doc对象
	 * 
	 * @param url xml文件URL对象
	 * @return doc对象
	 * 
	 */
	public static Document getDocument(URL url) {
		Document document = null;
		try {
			SAXReader saxReader = createReader();
			document = saxReader.read(url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return document;
	}

	/**
	 * 根据指定节点对象转xml字符串
	 * 
	 * @param element 指定节点对象
	 * @return
	 * 
	 */
	public static String getString(final Branch element) {
		return element.asXML();
	}

	/**
	 * 将xml字符串转换为doc对象
	 * 
	 * @param text xml字符串
	 * @return doc对象
	 * 
	 */
	public static Document stringToDocument(final String text) {
		Document doc = null;
		try {
			// Malformed text gives null. Callers such as addNode(Branch, String, String, int) then
			// fail on getRootElement.
			doc = createReader().read(new StringReader(text));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 在某节点下指定下标增加一个节点
	 * 
	 * @param doc   doc对象
	 * @param child 要添加的子节点
	 * @param xpath 父节点xpath
	 * @param index 要添加的下标
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static Branch addNode(Branch doc, Branch child, String xpath, int index) {
		// Only the first match is used. No match or a failed XPath gives null, and the next line
		// throws.
		Element el = getElement(doc, xpath);
		// index counts element children only, not text: 0 inserts before the first child element.
		// A copy is inserted, so child keeps its own parent and later edits to it do not reach
		// doc.
		el.elements().add(index, child.clone());
		return doc;
	}

	/**
	 * 在大节点、下指定下标处增加一个符合格式规范的字符串
	 * 
	 * @param doc   doc对象
	 * @param node  子节点的字符串表示
	 * @param xpath 父节点xpath
	 * @param index 要添加的下标
	 * 
	 */
	public static Branch addNode(Branch doc, String node, String xpath, int index) {
		// node must be one well-formed element; its root element is what gets inserted.
		return addNode(doc, stringToDocument(node).getRootElement(), xpath, index);
	}

	/**
	 * 给指点节点添加属性和值
	 * 
	 * @param doc            doc对象
	 * @param xpath          节点xpath
	 * @param attributeName  属性名
	 * @param attributeValue 属性值
	 * 
	 */
	public static Document addAttribute(Document doc, String xpath, String attributeName, String attributeValue) {
		// Only the first node matching xpath gets the attribute. An attribute of the same name is
		// replaced.
		Element el = getElement(doc, xpath);
		el.addAttribute(attributeName, attributeValue);
		return doc;
	}

	/**
	 * 给指点节点添加属性和值
	 * 
	 * @param element        element对象
	 * @param attributeName  属性名
	 * @param attributeValue 属性值
	 * 
	 */
	public static Element addAttribute(Element element, String attributeName, String attributeValue) {
		return element.addAttribute(attributeName, attributeValue);
	}

	/**
	 * 给指点节点添加属性
	 * 
	 * @param doc           doc对象
	 * @param xpath         节点xpath
	 * @param attributeList 属性的list集合
	 * 
	 */
	public static Document addAttributes(Document doc, String xpath, List<Attribute> attributeList) {
		Element el = getElement(doc, xpath);
		// Replaces the element's whole attribute list, unlike the Map overload, which adds key by
		// key and keeps the others.
		el.setAttributes(attributeList);
		return doc;
	}

	/**
	 * 给指点节点添加属性
	 * 
	 * @param doc          doc对象
	 * @param xpath        节点xpath
	 * @param attributeMap 属性的map
	 * 
	 */
	public static Document addAttributes(Document doc, String xpath, Map<String, String> attributeMap) {
		Element el = getElement(doc, xpath);
		for (String key : attributeMap.keySet()) {
			el.addAttribute(key, attributeMap.get(key));
		}
		return doc;
	}

	/**
	 * 根据条件删除指定节点
	 * 
	 * @param xml   xml字符串
	 * @param xpath 节点xpath
	 * 
	 */
	public static Document removeNode(String xml, String xpath) {
		return removeNode(stringToDocument(xml), xpath);
	}

	/**
	 * 根据条件删除指定节点
	 * 
	 * @param doc   doc对象
	 * @param xpath 节点xpath
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static Document removeNode(Document doc, String xpath) {
		// Every match is removed. A null list from getElements throws here.
		List<Element> e = getElements(doc, xpath);
		for (Element element : e) {
			element.getParent().remove(element);
		}

		return doc;
	}

	/**
	 * 根据条件删除文本对应的节点对象(详细条件为[text()='文本']或者[contains(text(),'文本')]
	 * 
	 * @param doc    doc对象
	 * @param xpath  节点xpath
	 * @param text   要删除的文本
	 * @param isFuzzy 是否模糊
	 * 
	 */
	public static Document removeNodeToText(Document doc, String xpath, String text, boolean isFuzzy) {

		// A null doc or text returns the input unchanged.
		if ((doc == null) || text == null) {
			return doc;
		}
		if (xpath == null) {
			// With no xpath, every element in the document is tested.
			xpath = "//*";
		}
		// text is bound as the XPath variable $text, so quotes inside it cannot end a literal.
		// With xpath "//item" and isFuzzy the query is "//item[contains(text(),$text)]". contains
		// reads only the first text node of each element.
		SimpleVariableContext vars = new SimpleVariableContext();
		vars.setVariableValue("text", text);
		for (Object node : DocumentHelper.createXPath(xpath + (isFuzzy ? "[contains(text(),$text)]" : "[text()=$text]"), vars).selectNodes(doc)) {
			((Node) node).getParent().remove((Node) node);
		}
		return doc;
	}

	/**
	 * 根据条件删除名称对应的节点对象(详细条件为节点名或者[contains(name(),'xx')]
	 * 
	 * @param doc         doc对象
	 * @param xpath       节点xpath
	 * @param name        要删除的节点名称
	 * @param isFuzzy     是否模糊
	 * 
	 */
	public static Document removeNodeToNodeName(Document doc, String xpath, String name, boolean isFuzzy) {
		if ((doc == null) || name == null) {
			return doc;
		}
		if (xpath == null) {
			// The default makes the plain query "//" + name, matching that name at any depth.
			xpath = "//";
		}
		if (isFuzzy) {
			return removeNode(doc, xpath + "*[contains(name(),'" + name + "')]");
		} else {
			return removeNode(doc, xpath + name);
		}
	}

	/**
	 * 删除指定节点的属性
	 * 
	 * @param doc           doc对象
	 * @param xpath         节点xpath
	 * @param attributeName 所要删除的属性key
	 * 
	 */
	public static Document removeAttribute(Document doc, String xpath, String attributeName) {
		for (Element e : getElements(doc, xpath)) {
			e.remove(e.attribute(attributeName));
		}
		return doc;
	}

	/**
	 * 删除指定节点的内容
	 * 
	 * @param doc   doc对象
	 * @param xpath 节点xpath
	 * 
	 */
	public static Document removeText(Document doc, String xpath) {
		return updateText(doc, xpath, "");
	}

	/**
	 * 更新指定节点的名称
	 * 
	 * @param doc      doc对象
	 * @param xpath    节点xpath
	 * @param nodeName 要更新为的名字
	 * 
	 */
	public static Document updateNode(Document doc, String xpath, String nodeName) {
		for (Element e : getElements(doc, xpath)) {
			// Renames every match. Attributes and children stay.
			e.setName(nodeName);
		}
		return doc;
	}

	/**
	 * 更新指定节点的值
	 * 
	 * @param doc   doc对象
	 * @param xpath 节点xpath
	 * @param text  要更新为的文本
	 * 
	 */
	public static Document updateText(Document doc, String xpath, String text) {
		for (Element e : getElements(doc, xpath)) {
			e.setText(text);
		}
		return doc;
	}

	/**
	 * 更新指定节点的某一属性
	 * 
	 * @param doc            doc对象
	 * @param xpath          节点xpath
	 * @param attributeName  所要更新的属性key
	 * @param attributeValue 所要更新的属性值
	 * 
	 */
	public static Document updateAttribute(Document doc, String xpath, String attributeName, String attributeValue) {
		for (Element e : getElements(doc, xpath)) {
			// Adds the attribute where it is absent and overwrites it where it is present.
			e.addAttribute(attributeName, attributeValue);
		}
		return doc;
	}

	/**
	 * 更新指定节点的某一属性
	 * 
	 * @param doc                 doc对象
	 * @param xpath               节点xpath
	 * @param srcAttributeName    原有的属性key
	 * @param newAttributeName    新的属性key
	 * @param attributeValue      所要更新的属性值
	 * 
	 */
	public static Document updateAttribute(Document doc, String xpath, String srcAttributeName, String newAttributeName, String attributeValue) {
		for (Element e : getElements(doc, xpath)) {
			// Removal comes first, so when both names are equal the new value is what remains.
			e.remove(e.attribute(srcAttributeName));
			e.addAttribute(newAttributeName, attributeValue);
		}
		return doc;
	}

	/**
	 * 通过xpath取节点(可通过Branch对象和xml文件)
	 *
	 * @param b
	 * @param xpath
	 * @return
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static List<Element> getElements(Branch b, String xpath) {
		// Returns null, not an empty list, for an empty branch or a failed XPath. The cast is
		// unchecked, so attribute or text matches still land in the list.
		if (Empty.isEmpty(b)) {
			return null;
		}
		try {
			return b.selectNodes(xpath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 通过xpath取节点(可通过Branch对象和xml文件)
	 *
	 * @param fileName
	 * @param xpath
	 * @return
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static List<Element> getElements(String fileName, String xpath) {
		if (Empty.isEmpty(fileName)) {
			return null;
		}
		// On a parse failure doc is null. The NullPointerException is caught below and null is
		// returned.
		Document doc = getDocument(fileName);
		try {
			return doc.selectNodes(xpath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 通过xpath取节点(可通过Branch对象和xml文件)
	 *
	 * @param b
	 * @param xpathString
	 * @return
	 * 
	 */
	public static Element getElement(Branch b, String xpathString) {
		if (Empty.isEmpty(b)) {
			return null;
		}
		try {
			// First match in document order. A match that is not an element throws
			// ClassCastException, which is caught, and null is returned.
			return (Element) b.selectSingleNode(xpathString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 通过小节点的name属性和value属性，将大节点转成Map这里与getChildMap的区别在于key不为节点的名称
	 * 
	 * @param filename         xml文件路径
	 * @param xpathString      节点xpath
	 * @return 转换后的map对象
	 * 
	 */
	public static Map<String, String> getMap(String filename, String xpathString) {
		// With the defaults, <p name="a" value="1"/> becomes the entry a=1.
		return getMap(filename, xpathString, "name", "value");
	}

	/**
	 * 通过小节点指点的属性名称，将指定节点下的所有同级节点转成map
	 * 
	 * @param filename              xml文件路径
	 * @param xpathString           父节点xpath
	 * @param attributeNameToMapKey 用作map的key的属性名称
	 * @param attributeNameToMapValue 用做map的value的属性名称
	 * @return 指定节点下的子节点的map对象
	 * 
	 */
	public static Map<String, String> getMap(String filename, String xpathString, String attributeNameToMapKey, String attributeNameToMapValue) {
		return getMap(getDocument(filename), xpathString, attributeNameToMapKey, attributeNameToMapValue);
	}

	/**
	 * 通过小节点的name属性和value属性，将大节点转成Map
	 *
	 * @param doc
	 * @param xpathString
	 * @return
	 * 
	 */
	public static Map<String, String> getMap(Document doc, String xpathString) {
		return getMap(doc, xpathString, "name", "value");
	}

	/**
	 * 通过小节点指点的属性名称，将指定节点下的所有同级节点转成map
	 * 
	 * @param doc                   doc对象
	 * @param xpathString           父节点xpath
	 * @param attributeNameToMapKey 用作map的key的属性名称
	 * @param attributeNameToMapValue 用做map的value的属性名称
	 * @return 指定节点下的子节点的map对象
	 * 
	 */
	public static Map<String, String> getMap(Document doc, String xpathString, String attributeNameToMapKey, String attributeNameToMapValue) {
		List<Element> list = getElements(doc, xpathString);
		return getMap(list, attributeNameToMapKey, attributeNameToMapValue);
	}

	/**
	 * 通过节点的指定属性，将节点集合转为Map
	 * 
	 * @param list                    节点集合
	 * @param attributeNameToMapKey   用作map的key的属性名称
	 * @param attributeNameToMapValue 用做map的value的属性名称
	 * @return 转换后的map对象
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getMap(List<Element> list, String attributeNameToMapKey, String attributeNameToMapValue) {
		// A null or empty list gives null, not an empty map.
		if (Empty.isEmpty(list)) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>(list.size());
		String key = null, value = null;
		for (Element e : list) {
			key = e.attributeValue(attributeNameToMapKey);
			value = e.attributeValue(attributeNameToMapValue);
			// Elements lacking either attribute are skipped. With a repeated key the later element
			// wins.
			if ((key != null) && (value != null)) {
				map.put(key, value);
			}
		}
		return map;
	}

	/**
	 * 获取Document，再将其转MAP
	 * 
	 * @param doc         doc对象
	 * @param xpathString 节点xpath
	 * @return 处理好的map对象
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Map<String, String>> getMaps(Document doc, String xpathString) {
		List<Element> list = getElements(doc, xpathString);
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		for (Element e : list) {
			// <bean id="b1" name="x"><p name="k" value="v"/></bean> yields x -> {k=v, id=b1,
			// name=x}. id and name overwrite child entries with those keys. Outer keys
			// repeat-overwrite, and a missing name attribute becomes a null key.
			Map<String, String> m = e.elements().isEmpty() ? new HashMap<String, String>() : getMap(e.elements(), "name", "value");
			m.put("id", e.attributeValue("id"));
			m.put("name", e.attributeValue("name"));
			map.put(e.attributeValue("name"), m);
		}
		return map;
	}

	/**
	 * 通过指定节点的子节点，将子节点的名称和值做成key,value转Map
	 * 
	 * @param filename    xml文件路径
	 * @param xpathString 父节点xpath
	 * @return 指定节点下的子节点的map对象
	 * 
	 */
	public static Map<String, String> getChildrenMap(String filename, String xpathString) {
		return getChildrenMap(getDocument(filename), xpathString);
	}

	/**
	 * 通过指定节点的子节点，将子节点的名称和值做成key,value转Map
	 * 
	 * @param doc         doc对象
	 * @param xpathString 父节点xpath
	 * @return 指定节点下的子节点的map对象
	 * 
	 */
	public static Map<String, String> getChildrenMap(Document doc, String xpathString) {
		List<Element> list = getElements(doc, xpathString);
		Map<String, String> map = null;
		// No matches give null rather than an empty map. Repeated element names keep the last
		// text.
		if (null != list && 0 != list.size()) {
			map = new HashMap<String, String>();
			for (Element element : list) {
				map.put(element.getName(), element.getText());
			}
			return map;
		}
		return map;
	}

	/**
	 * 通过指定节点的子节点，将子节点的属性值和节点值做成key,value转Map
	 * 
	 * @param doc           doc对象
	 * @param xpathString   父节点xpath
	 * @param attributeName 子节点的属性名称
	 * @return 指定节点下的属性名为attributeName的子节点的map对象
	 * 
	 */
	public static Map<String, String> getChildrenMap(Document doc, String xpathString, String attributeName) {
		List<Element> list = getElements(doc, xpathString);
		Map<String, String> map = null;
		if (null != list && 0 != list.size()) {
			map = new HashMap<String, String>();
			for (Element element : list) {
				// Elements without the attribute share the null key, with the last one kept.
				map.put(element.attributeValue(attributeName), element.getText());
			}
			return map;
		}
		return map;
	}

	/**
	 * 通过指定节点的子节点，获取指定属性值的子节点的值并转换为String
	 * 
	 * @param filename      xml文件路径
	 * @param xpathString   父节点xpath
	 * @param attributeName 子节点的属性名称
	 * @return 获取对应属性名称值的父节点中子节点的值的map对象
	 * 
	 */
	public static Map<String, String> getChildrenMap(String filename, String xpathString, String attributeName) {
		return getChildrenMap(getDocument(filename), xpathString, attributeName);
	}
}

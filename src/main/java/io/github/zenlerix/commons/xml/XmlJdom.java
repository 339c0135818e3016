package io.github.zenlerix.commons.xml;

import io.github.zenlerix.commons.Lang;
import io.github.zenlerix.commons.io.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

/**
 * 操作xml类
 */
public class XmlJdom {

	/**
	 * 创建不解析外部实体的SAXBuilder
	 * 
	 * @param validate 是否进行XML格式校验
	 * @return SAXBuilder对象
	 */
	private static SAXBuilder createBuilder(boolean validate) {
		// validate is passed to the SAXBuilder constructor. External general and parameter
		// entities are turned off, as in the dom4j reader.
		SAXBuilder builder = new SAXBuilder(validate);
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return builder;
	}

	/**
	 * 写xml。<br>
	 *
	 * @param strXml       要写xml文本类容的参数
	 * @param fileName xml文件路径
	 */
	public void write(String strXml, String fileName) {
		FileUtil.write(fileName, strXml);
	}

	/**
	 * 写xml。<br>
	 * 
	 * @param doc  要输出的Document对象
	 * @param xmlPath  xml文件路径
	 */
	public void write(Document doc, String xmlPath) {
		// Uses XMLOutputter's default format. Failures are thrown through Lang.wrapThrow.
		XMLOutputter out = new XMLOutputter();
		try (FileOutputStream stream = new FileOutputStream(xmlPath)) {
			out.output(doc, stream);
		} catch (Exception e) {
			throw Lang.wrapThrow(e);
		}
	}

	/**
	 * 写xml。
	 * 
	 * @param element  要输出的Element对象
	 * @param xmlPath  xml文件路径
	 */
	public void write(Element element, String xmlPath) {
		XMLOutputter out = new XMLOutputter();
		try (FileOutputStream stream = new FileOutputStream(xmlPath)) {
			out.output(element, stream);
		} catch (Exception e) {
			throw Lang.wrapThrow(e);
		}
	}

	/**
	 * 读取xml文件内容为String类型。<br>
	 * 
	 * @param xmlPath xml文件路径
	 * @return 始终返回null
	 */
	public String readToString(String xmlPath) {
		return readToString(xmlPath, false);
	}

	/**
	 * 读取xml文件内容为String类型。<br>
	 * 
	 * @param xmlPath   xml文件路径
	 * @param validate 是否进行XML格式校验
	 * @return 始终返回null
	 */
	public String readToString(String xmlPath, boolean validate) {
		return null;
	}

	/**
	 * 读取xml文件内容为document类型。<br>
	 * 
	 * @param xmlPath xml文件路径
	 * @return 返回xml文档对象
	 */
	public Document readToDocument(String xmlPath) {
		return readToDocument(xmlPath, false);
	}

	/**
	 * 读取xml文件内容为document类型。<br>
	 * 
	 * @param xmlPath   xml文件路径
	 * @param validate 是否进行XML格式校验
	 * @return 返回xml文档对象
	 */
	public Document readToDocument(String xmlPath, boolean validate) {
		SAXBuilder builder = createBuilder(validate);
		Document doc = null;
		try {
			// Only "%20" is turned back into a space, so a path in URL form such as "a%20b.xml"
			// opens "a b.xml". Other escapes stay as they are, and any failure gives null.
			xmlPath = xmlPath.replace("%20", " ");
			doc = builder.build(new File(xmlPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 转换文档字符串。
	 * 
	 * @param doc   document对象
	 * @return 字符串
	 */
	public static String docToString(final Document doc) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The encoding set below only changes the declaration. Bytes are written and read back
			// with the platform default charset, so the returned text matches what was written.
			PrintWriter pw = new PrintWriter(baos);
			Format format = Format.getCompactFormat();
			format.setEncoding("UTF-8");
			XMLOutputter xmlop = new XMLOutputter();
			xmlop.setFormat(format);
			xmlop.output(doc, pw);

			return baos.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 转换元素字符串。
	 * 
	 * @param element  element对象
	 * @return 字符串
	 */
	public static String elementToString(final Element element) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(baos);
			Format format = Format.getCompactFormat();
			format.setEncoding("UTF-8");
			XMLOutputter xmlop = new XMLOutputter();
			xmlop.setFormat(format);
			xmlop.output(element, pw);

			return baos.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将xml字符串转换为document对象。
	 * 
	 * @param xml   xml字符串
	 * @return 转换后的document对象
	 */
	public static Document stringToDocument(final String xml) {
		Document doc = null;
		try {
			StringReader sr = new StringReader(xml);
			InputSource is = new InputSource(sr);
			// No validation is done, and external entities stay off.
			doc = createBuilder(false).build(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 增加一个子xml。<br>
	 * 
	 * @param strXml 字符串方式表示的xml 格式要正确正确
	 * @param path xml文件路径
	 */
	public void addXml(String strXml, String path) {
		// A failed read gives null, and the next line throws.
		Document doc = readToDocument(path);
		// The root must be detached because a JDOM element has only one parent. The whole file is
		// then rewritten.
		doc.getRootElement().addContent(stringToDocument(strXml).detachRootElement());
		write(doc, path);
	}

	/**
	 * 给指点节点添加子节点
	 * 
	 * @param doc   doc对象
	 * @param child 子节点
	 * @param xpath 父节点路径
	 * @param index 子节点的下标
	 */
	public Document addNode(Document doc, Content child, String xpath, int index) {
		Element el = getElement(doc.getRootElement(), xpath);
		// detach moves child out of its current parent, since JDOM rejects content that still has
		// one. index counts all content, text and comments included.
		el.addContent(index, child.detach());

		return doc;
	}

	/**
	 * 给指点节点添加属性
	 * 
	 * @param doc            doc对象
	 * @param xpath          节点xpath
	 * @param attributeName  属性名
	 * @param attributeValue 属性值
	 */
	public Document addAttribute(Document doc, String xpath, String attributeName, String attributeValue) {
		Element el = getElement(doc.getRootElement(), xpath);
		// An attribute of the same name is replaced.
		el.setAttribute(attributeName, attributeValue);
		return doc;
	}

	/**
	 * 给指点节点添加属性。
	 * 
	 * @param doc            doc对象
	 * @param xpath          节点xpath
	 * @param attributeList 属性对象集合
	 */
	public Document addAttributes(Document doc, String xpath, List<Attribute> attributeList) {
		Element el = getElement(doc.getRootElement(), xpath);
		// Replaces all attributes of the element.
		el.setAttributes(attributeList);
		return doc;
	}

	/**
	 * 给指点节点添加属性。
	 * 
	 * @param doc            doc对象
	 * @param xpath         节点xpath
	 * @param attributeMap 属性对象Map集合
	 */
	public Document addAttributes(Document doc, String xpath, Map<String, String> attributeMap) {
		Element el = getElement(doc.getRootElement(), xpath);
		for (String key : attributeMap.keySet()) {
			el.setAttribute(key, attributeMap.get(key));
		}
		return doc;
	}

	/**
	 * 更新指定节点的内容。
	 * 
	 * @param doc    doc对象
	 * @param xpath  节点Xpath
	 * @param text   要更新的文本
	 */
	public Document updateText(Document doc, String xpath, String text) {
		Element el = getElement(doc.getRootElement(), xpath);
		el.setText(text);
		return doc;
	}

	/**
	 * 删除指定节点。<br>
	 * 
	 * @param xml   xml字符串
	 * @param xpath 节点xpath
	 */
	public Document removeNode(String xml, String xpath) {
		return removeNode(stringToDocument(xml), xpath);
	}

	/**
	 * 删除指定节点。<br>
	 * 
	 * @param doc   doc对象
	 * @param xpath 节点xpath
	 */
	public Document removeNode(Document doc, String xpath) {
		// Only the first match is removed, unlike XmlDom4j.removeNode, which removes every match.
		Element e = getElement(doc.getRootElement(), xpath);
		e.getParentElement().removeContent(e);
		return doc;
	}

	/**
	 * 删除指定节点的属性。
	 * 
	 * @param doc           doc对象
	 * @param xpath         节点xpath
	 * @param attributeName 所要删除的属性key
	 */
	public Document removeAttribute(Document doc, String xpath, String attributeName) {
		Element e = getElement(doc.getRootElement(), xpath);
		// Nothing happens when the attribute is absent.
		e.removeAttribute(attributeName);
		return doc;
	}

	/**
	 * 删除指定节点的内容。
	 * 
	 * @param doc   doc对象
	 * @param xpath 节点xpath
	 */
	public Document removeText(Document doc, String xpath) {
		return updateText(doc, xpath, "");
	}

	/**
	 * 通过xpath取节点。<br>
	 * 
	 * @return Elements（集合）
	 */
	public static List<Element> getElements(Element root, String xpath) {
		try {
			// The raw list can also hold attributes or text when the xpath selects them. An
			// invalid xpath gives null.
			return XPath.selectNodes(root, xpath);
		} catch (JDOMException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 通过xpath取节点。<br>
	 * 
	 * @return Element
	 */
	public static Element getElement(Element root, String xpathString) {
		try {
			// A match that is not an element throws ClassCastException to the caller, because only
			// JDOMException is caught.
			return (Element) XPath.selectSingleNode(root, xpathString);
		} catch (JDOMException e) {
			e.printStackTrace();
		}
		return null;
	}
}

// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.NamedEnum;
import com.intellij.util.xml.PsiClassConverter;
import com.intellij.util.xml.PsiPackageConverter;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements a plug-in DOM interface over one XML tag or attribute of a read file:
 * <ul>
 *   <li>{@code List<X> getFoos()}: the child tags (same namespace as this tag) whose name, pluralised, is the getter's
 *   name in dashed lower case ({@code getAlternativeses()} → {@code <alternatives>}, {@code getClasses()} → {@code <class>});</li>
 *   <li>{@code GenericAttributeValue<V> getFooBar()}: the attribute {@code foo-bar} (present or not);</li>
 *   <li>{@code X getFooBar()} with X a DomElement: the first child tag {@code <foo-bar>} (present or not);</li>
 *   <li>{@link GenericDomValue} members: the tag's text or the attribute's value, converted by the {@link Convert}
 *   converter of the getter or of the interface, else by the value type (String, enum by its lower-case name,
 *   PsiClass, PsiPackage).</li>
 * </ul>
 * For the host: {@link #getHandler}, {@link #exists}, {@link #getLine}, {@link #getTextRange}, {@link #getFile}.
 */
public final class DomInvocationHandler implements InvocationHandler {
  private static final Map<Class<?>, Converter<?>> CONVERTERS = new ConcurrentHashMap<>();

  private final DomFileData myData;
  private final Class<?> myType;
  private final Type myValueType;
  private final DomInvocationHandler myParent;
  private final Method myGetter;
  private final Element myTag;
  private final String myName;
  private final boolean myAttribute;
  private DomElement myProxy;

  /**
   * @param declaredType the interface, possibly parameterised ({@code GenericAttributeValue<String>})
   * @param tag the tag itself; for an attribute the tag that owns it; null if missing
   * @param name the tag or attribute name (taken from the tag when null)
   */
  DomInvocationHandler(DomFileData data, Type declaredType, DomInvocationHandler parent, Method getter, Element tag,
                       String name, boolean attribute) {
    myData = data;
    myType = erasure(declaredType);
    myValueType = valueType(declaredType);
    myParent = parent;
    myGetter = getter;
    myTag = tag;
    myName = name != null ? name : tag.getLocalName();
    myAttribute = attribute;
  }

  /** The handler behind an element of a read file, or null for other objects. */
  public static DomInvocationHandler getHandler(DomElement element) {
    if (element != null && Proxy.isProxyClass(element.getClass())
        && Proxy.getInvocationHandler(element) instanceof DomInvocationHandler handler) {
      return handler;
    }
    return null;
  }

  Class<?> getType() { return myType; }

  void setProxy(DomElement proxy) { myProxy = proxy; }

  public DomElement getProxy() { return myProxy; }

  /** The element whose getter gave this one; null for the root. */
  public DomElement getParent() { return myParent == null ? null : myParent.myProxy; }

  public XmlFile getFile() { return myData.getFile(); }

  public boolean isAttribute() { return myAttribute; }

  /** The tag or attribute name. */
  public String getXmlElementName() { return myName; }

  /** Whether the tag or attribute is written in the file. */
  public boolean exists() { return myTag != null && (!myAttribute || getAttribute() != null); }

  /** The range of the tag, or of the attribute's value (without quotes); null if missing. */
  public TextRange getTextRange() {
    if (!exists()) return null;
    int start = offset(myTag, XmlDocumentReader.START);
    int end = offset(myTag, XmlDocumentReader.END);
    if (start < 0 || end < start) return null;
    if (!myAttribute) return new TextRange(start, end);
    int startTagEnd = Math.max(start, offset(myTag, XmlDocumentReader.START_TAG_END));
    Matcher matcher = Pattern.compile("(?<=[\\s<])" + Pattern.quote(getAttribute().getName()) + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')")
      .matcher(myData.getText()).region(start, startTagEnd);
    if (!matcher.find()) return new TextRange(start, startTagEnd);
    int group = matcher.group(1) != null ? 1 : 2;
    return new TextRange(matcher.start(group), matcher.end(group));
  }

  /** The 1-based line of the tag or attribute; of the nearest written parent when missing; -1 if unknown. */
  public int getLine() {
    TextRange range = getTextRange();
    if (range != null) return myData.getLine(range.getStartOffset());
    return myParent != null ? myParent.getLine() : -1;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String name = method.getName();
    int arguments = args == null ? 0 : args.length;
    if (method.getDeclaringClass() == Object.class) {
      switch (name) {
        case "equals": return proxy == args[0];
        case "hashCode": return System.identityHashCode(proxy);
        case "toString": return toString();
        default: throw new UnsupportedOperationException(name);
      }
    }
    if (arguments == 0) {
      switch (name) {
        case "isValid": return myData.isValid();
        case "getRawText": return getRawText();
        case "getStringValue": return getStringValue();
        case "getValue": if (GenericDomValue.class.isAssignableFrom(myType)) return getValue();
      }
    }
    if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
    if (arguments == 0 && name.startsWith("get") && name.length() > 3 && !myAttribute) {
      String xmlName = tagName(name.substring(3));
      Class<?> returnType = method.getReturnType();
      if (returnType == List.class) return getSubTags(method, xmlName);
      if (GenericAttributeValue.class.isAssignableFrom(returnType)) {
        Type declared = method.getGenericReturnType();
        return myData.getElement(List.of(this, "@", xmlName, declared),
                                 () -> new DomInvocationHandler(myData, declared, this, method, myTag, xmlName, true));
      }
      if (DomElement.class.isAssignableFrom(returnType)) return getSubTag(method, xmlName);
    }
    // Setters, add methods and getters taking an index throw here; the platform's DOM implements
    // them.
    throw new UnsupportedOperationException(myType.getName() + "." + name + " is not a DOM getter this host knows");
  }

  private List<DomElement> getSubTags(Method method, String xmlName) {
    Type elementType = method.getGenericReturnType() instanceof ParameterizedType list
                       ? list.getActualTypeArguments()[0] : DomElement.class;
    List<DomElement> result = new ArrayList<>();
    for (Element child : childTags()) {
      if (xmlName.equals(pluralize(child.getLocalName()))) result.add(childElement(method, elementType, child));
    }
    return Collections.unmodifiableList(result);
  }

  private DomElement getSubTag(Method method, String xmlName) {
    Type declared = method.getGenericReturnType();
    for (Element child : childTags()) {
      if (xmlName.equals(child.getLocalName())) return childElement(method, declared, child);
    }
    return myData.getElement(List.of(this, "missing", xmlName, declared),
                             () -> new DomInvocationHandler(myData, declared, this, method, null, xmlName, false));
  }

  private DomElement childElement(Method method, Type declared, Element child) {
    return myData.getElement(List.of(this, "tag", child, declared),
                             () -> new DomInvocationHandler(myData, declared, this, method, child, null, false));
  }

  private List<Element> childTags() {
    List<Element> result = new ArrayList<>();
    if (myTag == null) return result;
    for (Node child = myTag.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element element && Objects.equals(element.getNamespaceURI(), myTag.getNamespaceURI())) {
        result.add(element);
      }
    }
    return result;
  }

  private Attr getAttribute() { return myTag == null ? null : myTag.getAttributeNodeNS(null, myName); }

  private String getRawText() {
    if (!exists()) return null;
    return myAttribute ? getAttribute().getValue() : myTag.getTextContent();
  }

  private String getStringValue() {
    String text = getRawText();
    return text == null ? null : text.trim();
  }

  @SuppressWarnings("unchecked")
  private Object getValue() {
    String text = getStringValue();
    if (text == null) return null;
    Converter<?> converter = getConverter();
    if (converter == null) return text;
    return converter.fromString(text, new ConvertContext() {
      @Override
      public DomElement getInvocationElement() { return myProxy; }

      @Override
      public XmlFile getFile() { return myData.getFile(); }
    });
  }

  private Converter<?> getConverter() {
    Convert convert = myGetter == null ? null : myGetter.getAnnotation(Convert.class);
    if (convert == null) convert = myType.getAnnotation(Convert.class);
    if (convert != null) return CONVERTERS.computeIfAbsent(convert.value(), DomInvocationHandler::instantiate);
    Class<?> valueClass = myValueType == null ? Object.class : erasure(myValueType);
    if (valueClass == String.class || valueClass == Object.class) return null;
    if (valueClass == PsiClass.class) return CONVERTERS.computeIfAbsent(PsiClassConverter.class, DomInvocationHandler::instantiate);
    if (valueClass == PsiPackage.class) return CONVERTERS.computeIfAbsent(PsiPackageConverter.class, DomInvocationHandler::instantiate);
    if (valueClass.isEnum()) return new EnumConverter(valueClass);
    throw new UnsupportedOperationException("no converter for values of " + valueClass.getName() + " (" + this + ")");
  }

  private static Converter<?> instantiate(Class<?> converterClass) {
    try {
      Constructor<?> constructor = converterClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return (Converter<?>)constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot create converter " + converterClass.getName(), e);
    }
  }

  /** Enum values by their text: a {@link NamedEnum}'s value, else the constant's name. */
  private static final class EnumConverter extends Converter<Object> {
    private final Class<?> myEnum;

    EnumConverter(Class<?> enumClass) { myEnum = enumClass; }

    @Override
    public Object fromString(String s, ConvertContext context) {
      if (s == null) return null;
      for (Object constant : myEnum.getEnumConstants()) {
        if (text(constant).equals(s)) return constant;
      }
      return null;
    }

    @Override
    public String toString(Object value, ConvertContext context) {
      return value == null ? null : text(value);
    }

    private static String text(Object constant) {
      return constant instanceof NamedEnum named ? named.getValue() : ((Enum<?>)constant).name();
    }
  }

  /** Camel case to dashed lower case: {@code BeanDiscoveryMode} → {@code bean-discovery-mode}. */
  static String tagName(String camelCase) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < camelCase.length(); i++) {
      char c = camelCase.charAt(i);
      if (Character.isUpperCase(c) && i > 0) {
        char previous = camelCase.charAt(i - 1);
        boolean nextLower = i + 1 < camelCase.length() && Character.isLowerCase(camelCase.charAt(i + 1));
        if (!Character.isUpperCase(previous) || nextLower) result.append('-');
      }
      result.append(Character.toLowerCase(c));
    }
    return result.toString();
  }

  /** English plural of a tag name: {@code class} → {@code classes}, {@code alternatives} → {@code alternativeses}. */
  static String pluralize(String name) {
    if (name.endsWith("s") || name.endsWith("x") || name.endsWith("z") || name.endsWith("ch") || name.endsWith("sh")) {
      return name + "es";
    }
    if (name.length() > 1 && name.endsWith("y") && "aeiou".indexOf(name.charAt(name.length() - 2)) < 0) {
      return name.substring(0, name.length() - 1) + "ies";
    }
    return name + "s";
  }

  private static Class<?> erasure(Type type) {
    if (type instanceof Class<?> c) return c;
    if (type instanceof ParameterizedType p) return (Class<?>)p.getRawType();
    return Object.class;
  }

  /** V of a type that is or extends {@code GenericDomValue<V>}; null for other types. */
  private static Type valueType(Type type) {
    if (type instanceof ParameterizedType p) {
      if (p.getRawType() == GenericDomValue.class || p.getRawType() == GenericAttributeValue.class) {
        return p.getActualTypeArguments()[0];
      }
      type = p.getRawType();
    }
    if (type instanceof Class<?> c) {
      for (Type superInterface : c.getGenericInterfaces()) {
        Type value = valueType(superInterface);
        if (value != null) return value;
      }
    }
    return null;
  }

  private static int offset(Element tag, String key) {
    Object value = tag.getUserData(key);
    return value instanceof Integer offset ? offset : -1;
  }

  @Override
  public String toString() {
    return myType.getSimpleName() + (myAttribute ? " @" : " <") + myName + (myAttribute ? "" : ">") + " in "
           + myData.getFile().getName() + ":" + getLine() + (exists() ? "" : " (missing)");
  }
}

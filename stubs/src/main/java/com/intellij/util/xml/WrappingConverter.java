// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml;

/** Chooses the converter per value element. */
public abstract class WrappingConverter extends Converter<Object> {
  public abstract Converter<?> getConverter(GenericDomValue<?> domElement);

  @Override
  public Object fromString(String s, ConvertContext context) {
    Converter<?> converter = getConverter((GenericDomValue<?>)context.getInvocationElement());
    return converter == null ? s : converter.fromString(s, context);
  }

  @Override
  @SuppressWarnings("unchecked")
  public String toString(Object o, ConvertContext context) {
    Converter<Object> converter = (Converter<Object>)getConverter((GenericDomValue<?>)context.getInvocationElement());
    return converter == null ? (o == null ? null : o.toString()) : converter.toString(o, context);
  }
}

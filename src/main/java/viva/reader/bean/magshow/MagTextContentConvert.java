/*
 * XStream converter for body text: writes an optional max attribute and the text as the element
 * value, and reads both back into a new MagTextContent. It matches only the exact MagTextContent
 * class.
 */
package viva.reader.bean.magshow;

import android.text.TextUtils;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class MagTextContentConvert implements Converter	{

	/**
	 * 文字类型转换
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class cls) {
        return cls.equals(MagTextContent.class);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {

		MagTextContent text = (MagTextContent) value;
		// An empty or null max is left out, so reading such an element back yields a null max.
		if (!TextUtils.isEmpty(text.getMax())) {
			
			writer.addAttribute("max", text.getMax());
			
		}
		// Empty text writes no value, leaving an empty element.
		if (!TextUtils.isEmpty(text.getContent())) {
			writer.setValue(text.getContent());
		}
	}
    
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		MagTextContent magTextContent = new MagTextContent();
		// Text is stored as the reader returns it, with nothing added or stripped.
		magTextContent.setMax(reader.getAttribute("max"));
		magTextContent.setContent(reader.getValue());
		return magTextContent;
	}
}

/*
 * XStream converter for a title element: writes an optional max attribute and the title as the
 * element value, and reads both back into a new MagTitleContent. It matches only that exact class.
 */
package viva.reader.bean.magshow;

import android.text.TextUtils;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class MagTitleContentConvert implements Converter	{

	/**
	 * 文字类型转换
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class cls) {
        return cls.equals(MagTitleContent.class);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {

		MagTitleContent title = (MagTitleContent) value;
		// An empty or null max is skipped, so a round trip turns an empty max into null.
		if (!TextUtils.isEmpty(title.getMax())) {
			
			writer.addAttribute("max", title.getMax());
			
		}
		// The MagTitleContent two-argument constructor has already wrapped the title in CDATA
		// markers, and that wrapped string is what gets written.
		if (!TextUtils.isEmpty(title.getTitle())) {
			writer.setValue(title.getTitle());
		}
	}
    
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		MagTitleContent magTitleContent = new MagTitleContent();
		magTitleContent.setMax(reader.getAttribute("max"));
		// Unlike that constructor, no CDATA markers are added here; the title keeps exactly what
		// the reader returns.
		magTitleContent.setTitle(reader.getValue());
		return magTitleContent;
	}
}

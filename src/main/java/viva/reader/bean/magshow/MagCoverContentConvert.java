/*
 * XStream converter that writes a cover content entry as an element with max and index attributes
 * and the text as its value, and reads it back the same way. It handles only MagshowCoverContent
 * itself, not subclasses, because canConvert compares classes with equals.
 */
package viva.reader.bean.magshow;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class MagCoverContentConvert implements Converter {

	/**
	 * 文字类型转换
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class cls) {
        return cls.equals(MagshowCoverContent.class);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {

		MagshowCoverContent magshowCoverContent = (MagshowCoverContent) value;
		// Both attributes are always written, with no empty check, unlike the text and title
		// converters.
		writer.addAttribute("max", magshowCoverContent.getMax());
		writer.addAttribute("index", magshowCoverContent.getIndex());
		writer.setValue(magshowCoverContent.getContent());
	}
    
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		MagshowCoverContent magshowCoverContent = new MagshowCoverContent();
		// getAttribute gives null for an absent attribute, so a missing max or index leaves that
		// field null.
		magshowCoverContent.setMax(reader.getAttribute("max"));
		magshowCoverContent.setIndex(reader.getAttribute("index"));
		magshowCoverContent.setContent(reader.getValue());
		return magshowCoverContent;
	}


}

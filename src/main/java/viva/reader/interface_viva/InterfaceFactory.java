/*
 * Each new instance fetches the SubOrUnsubInterface singleton and stores it in a static field, so
 * any code can reach it through the class.
 */
package viva.reader.interface_viva;

public class InterfaceFactory {
	public static SubOrUnsubInterface subInterface;

	public InterfaceFactory() {
		initInterface();
	}

	public void initInterface() {
		subInterface = SubOrUnsubInterface.getInstance();
	}

}

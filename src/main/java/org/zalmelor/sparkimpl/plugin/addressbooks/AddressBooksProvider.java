/*
 * Builds an AddressBookInfo from an address book IQ reply, reading parser events until the closing
 * addressBooks tag. An addressbook start tag begins a new item, child tags fill its fields, and
 * the addressbook end tag hands the item to the info object.
 */
package org.zalmelor.sparkimpl.plugin.addressbooks;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AddressBooksProvider implements IQProvider{

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		AddressBookInfo info = new AddressBookInfo();
		// Replaced on each addressbook start tag, so field tags write into the latest one.
		AddressBookInfo.AddressbookItem item = null;
		int eventType;
        boolean done = false;
        while (!done) {
            // 这里只判断请求消息的子节点。
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
            	if(parser.getName().equals("addressbook")) { 
            		item = new AddressBookInfo.AddressbookItem();
            	}
            	if(parser.getName().equals("addressbookId")) { 
            		// nextText leaves the parser on this element's end tag, so the next loop step
            		// moves past it.
            		item.setAddressbookId(parser.nextText());
            	}
            	// The ncikname text becomes the item's name.
            	if(parser.getName().equals("ncikname")) { 
            		item.setName(parser.nextText());
            	}
            	if(parser.getName().equals("companyName")) { 
            		item.setCompanyName(parser.nextText());
            	}
            	if(parser.getName().equals("departmentName")) { 
            		item.setDepartmentName(parser.nextText());
            	}
            	if(parser.getName().equals("tell")) { 
            		item.setTell(parser.nextText());
            	}
            	if(parser.getName().equals("phonTell")) { 
            		item.setPhoneTell(parser.nextText());
            	}
            	if(parser.getName().equals("email")) { 
            		item.setEmail(parser.nextText());
            	}
            }
            if(eventType == XmlPullParser.END_TAG) {
            	if(parser.getName().equals("addressbook")) { 
            		// Called once for each finished addressbook element.
            		info.setAddressbookItems(item);
            	}
                // Only this closing tag ends the loop.
                if (parser.getName().equals("addressBooks")) {
                    done = true;
                }
            }
        }

		return info;
	}



}

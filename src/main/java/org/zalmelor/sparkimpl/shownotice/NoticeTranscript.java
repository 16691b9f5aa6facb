/*
 * Keeps notice history in insertion order and returns either the whole list or its newest entries.
 */
package org.zalmelor.sparkimpl.shownotice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NoticeTranscript {
	private final List<HistoryNotice> messages;
    public NoticeTranscript()
    {
      messages = new ArrayList<HistoryNotice>();
    }
    
    public void addHistoryMessage(HistoryNotice entry)
    {
      messages.add(entry);
    }
    
    public List<HistoryNotice> getMessages()
    {
      return messages;
    }
    
    /**
     * Returns the last number entries. For example, with 10 messages and number 3 it returns
     * subList(7, 10). A number at least the size returns the backing list itself.
     */
    public Collection<HistoryNotice> getNumberOfEntries(int number)
    {
      int listSize = messages.size();
      if (messages.size() <= number) {
        return messages;
      }
      int start = listSize - number;
      return messages.subList(start, listSize);
    }

}

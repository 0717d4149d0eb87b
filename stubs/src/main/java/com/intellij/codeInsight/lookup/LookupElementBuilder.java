// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;

import javax.swing.Icon;

/** A lookup item with its type text, icon and insert handler. */
public final class LookupElementBuilder extends LookupElement {
  private final String myLookupString;
  private final String myTypeText;
  private final Icon myIcon;
  private final InsertHandler<LookupElement> myInsertHandler;

  private LookupElementBuilder(String lookupString, String typeText, Icon icon, InsertHandler<LookupElement> insertHandler) {
    myLookupString = lookupString;
    myTypeText = typeText;
    myIcon = icon;
    myInsertHandler = insertHandler;
  }

  public static LookupElementBuilder create(String lookupString) { return new LookupElementBuilder(lookupString, null, null, null); }

  public LookupElementBuilder withTypeText(String typeText) { return new LookupElementBuilder(myLookupString, typeText, myIcon, myInsertHandler); }

  public LookupElementBuilder withIcon(Icon icon) { return new LookupElementBuilder(myLookupString, myTypeText, icon, myInsertHandler); }

  public LookupElementBuilder withInsertHandler(InsertHandler<LookupElement> insertHandler) {
    return new LookupElementBuilder(myLookupString, myTypeText, myIcon, insertHandler);
  }

  @Override
  public String getLookupString() { return myLookupString; }

  public String getTypeText() { return myTypeText; }

  public Icon getIcon() { return myIcon; }

  @Override
  public void handleInsert(InsertionContext context) {
    if (myInsertHandler != null) myInsertHandler.handleInsert(context, this);
  }
}

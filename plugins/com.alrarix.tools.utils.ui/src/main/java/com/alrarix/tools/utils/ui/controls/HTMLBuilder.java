/*
 * Builds a document in one StringBuilder through chained calls, each of which appends either HTML
 * markup or a plain-text equivalent, depending on the noHTML flag fixed at construction. init()
 * fills the buffer with a header (html tag, an optional stylesheet link, body tag) or empties it
 * in plain mode. done() closes the body, returns the text and runs init() again, so the same
 * builder can start the next document straight away. Callers must balance paired calls such as
 * boldOn/boldOff themselves. Plain mode drops inline styling and writes list items as " - " lines
 * and headings in upper case.
 */
package com.alrarix.tools.utils.ui.controls;

import com.alrarix.tools.utils.collect.Block;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;

/**
 * builds HTML in a string buffer.
 * 
 */
public class HTMLBuilder {

  /**
   * Holds the document being built; every append method writes here, and init() resets it between
   * documents.
   */
  private StringBuilder buf = new StringBuilder(1024);
  
  /**
   * May be null, in which case the header gets no stylesheet link.
   */
  private final URL stylesheet;
 
  /**
   * Chosen once per builder; each method checks it to pick HTML tags or plain text.
   */
  private final boolean noHTML;
  
  public HTMLBuilder(URL stylesheet) {
    // Defaults to HTML output.
    this(stylesheet, false);
  }
  
  public HTMLBuilder(URL stylesheet, boolean noHTML) {
    this.stylesheet = stylesheet;
    this.noHTML = noHTML;
    // Must run after both fields are set, because init() reads them to write the header.
    init();
  }

  private void init() {
    if (noHTML) {
      buf.setLength(0);
      return;
    }
    // Replacing the whole content drops anything left from a previous document; on the first call
    // the buffer is still empty.
    buf.replace(0, buf.length(), "<html>");
    if (stylesheet != null) {
      // The stylesheet URL goes through FileLocator.toFileURL, so a bundle URL ends up as a file:
      // URL in the href.
      buf.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(
        getResource(stylesheet)).append("\"/>");
    }
    // Line breaks use the platform separator from the line.separator property, here and in every
    // other method.
    buf.append("<body>").append(System.getProperty("line.separator"));
  }

  /**
   * For example, new HTMLBuilder(null).text("hi").done() returns "<html><body>", a line separator,
   * then "hi</body></html>".
   */
  public String done() {
    if (!noHTML) {
      buf.append("</body></html>");
    }
    String result = buf.toString();
    // Resets only after the result has been copied into a String, so the returned text stays
    // intact while the builder starts over.
    init();
    return result;
  }

  /**
   * Text is appended as given, with no escaping, so in HTML mode it may carry its own tags.
   */
  public HTMLBuilder text(String text) {
    buf.append(text);
    return this;
  }

  /**
   * In plain mode a paragraph opens with one line break and paraEnd closes it with two, which
   * leaves a blank line between paragraphs.
   */
  public HTMLBuilder paraStart() {
    if (noHTML) {
      buf.append(System.getProperty("line.separator"));
    } else {
      buf.append("<p>").append(System.getProperty("line.separator"));
    }
    return this;
  }

  public HTMLBuilder paraEnd() {
    if (noHTML) {
      buf.append(System.getProperty("line.separator")).append(System.getProperty("line.separator"));
    } else {
      buf.append("</p>").append(System.getProperty("line.separator"));
    }
    return this;
  }

  /**
   * Plain mode has no list markers; items show as " - " lines instead.
   */
  public HTMLBuilder ulistStart() {
    if (noHTML) {
      buf.append(System.getProperty("line.separator"));
    } else {
      buf.append("<ul>").append(System.getProperty("line.separator"));
    }
    return this;
  }

  public HTMLBuilder ulistEnd() {
    if (noHTML) {
      buf.append(System.getProperty("line.separator"));
    } else {
      buf.append("</ul>").append(System.getProperty("line.separator"));
    }
    return this;
  }

  /**
   * Writes a complete item from a string; use itemStart/itemEnd or items() when the content needs
   * further builder calls.
   */
  public HTMLBuilder item(String text) {
    if (noHTML) {
      buf.append(" - ").append(text).append(System.getProperty("line.separator"));
    } else {
      buf.append("<li>").append(text).append("</li>").append(System.getProperty("line.separator"));
    }
    return this;
  }

  /**
   * Each block writes its content into this same builder through apply(this), and this method
   * wraps that output in li tags or a " - " prefix and line break. A block must not call done(),
   * because that would reset the buffer in the middle of an item.
   */
  public HTMLBuilder items(Iterable<? extends Block<? super HTMLBuilder>> list) {
    for (Block<? super HTMLBuilder> next : list) {
      if (noHTML) {
        buf.append(" - ");
        next.apply(this);
        buf.append(System.getProperty("line.separator"));
      } else {
        buf.append("<li>");
        next.apply(this); 
        buf.append("</li>").append(System.getProperty("line.separator"));
      }
    }
    return this;
  }
  
  /**
   * Opens an item that the caller fills with any builder calls and then closes with itemEnd.
   */
  public HTMLBuilder itemStart() {
    if (noHTML) {
      buf.append(" - ");
    } else {
      buf.append("<li>");
    }
    return this;
  }

  public HTMLBuilder itemEnd() {
    if (noHTML) {
      buf.append(System.getProperty("line.separator"));
    } else {
      buf.append("</li>").append(System.getProperty("line.separator"));
    }
    return this;
  }

  /**
   * Inline styles such as bold, italic, pre, color and tt append nothing in plain mode, so only
   * their enclosed text remains.
   */
  public HTMLBuilder boldOn() {
    if (!noHTML) {
      buf.append("<b>");
    }
    return this;
  }

  public HTMLBuilder boldOff() {
    if (!noHTML) {
      buf.append("</b>");
    }
    return this;
  }

  public HTMLBuilder italOn() {
    if (!noHTML) {
      buf.append("<i>");
    }
    return this;
  }

  public HTMLBuilder italOff() {
    if (!noHTML) {
      buf.append("</i>");
    }
    return this;
  }

  public HTMLBuilder preOn() {
    if (!noHTML) {
      buf.append("<pre>");
    }
    return this;
  }

  public HTMLBuilder preOff() {
    if (!noHTML) {
      buf.append("</pre>");
    }
    return this;
  }

  /**
   * The colour is inserted as given, so colorOn("red") writes <span style="color: red;">.
   */
  public HTMLBuilder colorOn(String color) {
    if (!noHTML) { 
      buf.append("<span style=\"color: ").append(color).append(";\">");
    }
    return this;
  }

  public HTMLBuilder colorOff() {
    if (!noHTML) {
      buf.append("</span>");
    }
    return this;
  }

  /**
   * Plain mode upper-cases with the default locale, so a heading needs no markup to stand out.
   */
  public HTMLBuilder heading(String text) {
    if (noHTML) {
      buf.append(text.toUpperCase()).append(System.getProperty("line.separator"));
    } else {
      buf.append("<h3>").append(text).append("</h3>").append(System.getProperty("line.separator"));
    }
    return this;
  }

  public HTMLBuilder warningHeading(String text) {
    if (noHTML) {
      buf.append("===WARNING===").append(System.getProperty("line.separator"));
      buf.append(text.toUpperCase()).append(System.getProperty("line.separator"));
    } else {
      // $nl$ is resolved by FileLocator.find to a locale-specific path inside the org.eclipse.ui
      // bundle; if the lookup fails, warning is null.
      URL warning = getResource("platform:/plugin/org.eclipse.ui/$nl$/icons/full/obj16/warn_tsk.gif");
      buf.append("<h3><img src=\"").append(warning).append("\">").append(
        text).append("</h3>").append(System.getProperty("line.separator"));
    }
    return this;
  }
  
  /**
   * Any exception is swallowed, and the caller then gets null.
   */
  private URL getResource(URL url) {
    URL result = null;
    try {
      result = FileLocator.toFileURL(url);
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * First finds the entry inside its bundle, then converts it to a file URL; a failure at either
   * step returns null.
   */
  private URL getResource(String url) {
    URL result = null;
    try {
      result = getResource(FileLocator.find(new URL(url)));
    } catch (Exception e) {
    }
    return result;
  }
    
  /**
   * Like the other inline styles, this writes nothing in plain mode.
   */
  public HTMLBuilder beginTT() {
    if (!noHTML) {
      buf.append("<tt>");
    }
    return this;
  }
  
  public HTMLBuilder endTT() {
    if (!noHTML) {
      buf.append("</tt>");
    }
    return this;
  }
  
}

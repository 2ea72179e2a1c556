/*
 * Numeric spinner built from a single-line Text and two arrow Buttons that are laid out by hand
 * inside a Composite. The text itself holds the value: verify filters what is typed, getSelection
 * parses it, and setSelection clamps it to minimum..maximum before writing it back. Buttons, page
 * keys and arrow traversal go through up and down, which clamp, refocus the text and fire
 * SWT.Selection to listeners added with addSelectionListener. On resize, the children are placed
 * from computeSize, which measures the current text.
 */
package com.alrarix.tools.ide.mat.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

public class SpinnerImpl extends Composite {
 Text text;
 Button up, down;
 /**
  * The constructor sets the defaults: range 0..9, step 1, page 10.
  */
 int minimum;
 int maximum;
 int increment;
 int pageIncrement;
 /**
  * Fixed width reserved at the right edge for the two stacked arrow buttons.
  */
 static final int BUTTON_WIDTH = 16;

 public SpinnerImpl( Composite parent, int style ) {
  super( parent, style );
  text = new Text( this, SWT.SINGLE | SWT.BORDER );
  text.addListener( SWT.Verify, new Listener() {
   public void handleEvent( Event e ) {
    verify( e );
   }
  } );
  text.addTraverseListener( new TraverseListener() {
   public void keyTraversed( TraverseEvent e ) {
    traverse( e );
   }
  } );
  text.addKeyListener( new KeyListener() {
   public void keyPressed( KeyEvent e ) {
    if( e.keyCode == SWT.PAGE_DOWN )
     down( getPageIncrement() );
    else if( e.keyCode == SWT.PAGE_UP )
     up( getPageIncrement() );
   }

   public void keyReleased( KeyEvent e ) {}
  } );
  up = new Button( this, SWT.ARROW | SWT.UP );
  up.addListener( SWT.Selection, new Listener() {
   public void handleEvent( Event e ) {
    up( increment );
   }
  } );
  down = new Button( this, SWT.ARROW | SWT.DOWN );
  down.addListener( SWT.Selection, new Listener() {
   public void handleEvent( Event e ) {
    down( increment );
   }
  } );
  addListener( SWT.Resize, new Listener() {
   public void handleEvent( Event e ) {
    resize();
   }
  } );
  addListener( SWT.FocusIn, new Listener() {
   public void handleEvent( Event e ) {
    focusIn();
   }
  } );

  text.setFont( getFont() );
  minimum = 0;
  maximum = 9;
  increment = 1;
  pageIncrement = 10;
  // Writes the minimum into the text without taking focus, so the spinner starts by showing 0.
  setSelection( minimum, false );
 }

 /**
  * Checks only the inserted fragment, not the resulting text: "1a" is refused, "-5" passes, and an
  * empty fragment (a deletion) is always allowed, so the text can end up outside the range or past
  * the int range.
  */
 void verify( Event e ) {
  try {
   if( ( e.text != null ) && ( e.text.length() > 0 ) )
    Integer.parseInt( e.text );
  } catch( NumberFormatException exception ) {
   e.doit = false;
  }
 }

 /**
  * Return commits the typed value by clamping it through setSelection; for example, with range
  * 0..9 a typed "25" becomes "9" before listeners are notified. Setting doit to true with detail 0
  * consumes the key without moving focus, so it steps the value instead; arrow keys step by 1, not
  * by increment.
  */
 void traverse( TraverseEvent e ) {
  switch( e.detail ) {
   case SWT.TRAVERSE_RETURN: {
    setSelection( getSelection(), false );
    notifyListeners( SWT.Selection, new Event() );
    break;
   }
   case SWT.TRAVERSE_ARROW_PREVIOUS: {
    if( e.keyCode == SWT.ARROW_UP ) {
     e.doit = true;
     e.detail = 0;
     up( 1 );
     break;
    } else if( e.keyCode == SWT.PAGE_UP ) {
     e.doit = true;
     e.detail = 0;
     up( getPageIncrement() );
    }
    break;
   }
   case SWT.TRAVERSE_ARROW_NEXT: {
    if( e.keyCode == SWT.ARROW_DOWN ) {
     e.doit = true;
     e.detail = 0;
     down( 1 );
     break;
    } else if( e.keyCode == SWT.PAGE_DOWN ) {
     e.doit = true;
     e.detail = 0;
     down( getPageIncrement() );
    }
    break;
   }
   case SWT.TRAVERSE_PAGE_PREVIOUS: {
    e.doit = true;
    e.detail = 0;
    up( getPageIncrement() );
    break;
   }
   case SWT.TRAVERSE_PAGE_NEXT: {
    e.doit = true;
    e.detail = 0;
    down( getPageIncrement() );
    break;
   }
  }
 }

 /**
  * Adds inc to the parsed value and lets setSelection clamp it; for example, with range 0..20000,
  * a value of 19950 and a step of 100 lands on 20000. Listeners are notified even when clamping
  * leaves the value unchanged.
  */
 void up( int inc ) {
  setSelection( getSelection() + inc, true );
  notifyListeners( SWT.Selection, new Event() );
 }

 void down( int dec ) {
  setSelection( getSelection() - dec, true );
  notifyListeners( SWT.Selection, new Event() );
 }

 public void focusIn() {
  text.setFocus();
 }

 public void setFont( Font font ) {
  super.setFont( font );
  text.setFont( font );
 }

 /**
  * If minimum exceeds maximum, the outcome depends on which test matches first: with minimum 5 and
  * maximum 3, a selection of 1 gives 5 but 10 gives 3.
  */
 public void setSelection( int selection, boolean focus ) {
  if( selection < minimum ) {
   selection = minimum;
  } else if( selection > maximum ) {
   selection = maximum;
  }
  text.setText( String.valueOf( selection ) );
  if( focus ) {
   focusIn();
  }
 }

 /**
  * The value is not clamped here, so text typed but not yet committed can read outside the range;
  * for example, "25" reads as 25 with a maximum of 9.
  */
 public int getSelection() {
  try {
   return Integer.parseInt( text.getText() );
  } catch( NumberFormatException exception ) {
   // Empty text reads as the minimum; digits past the int range read as the maximum.
   return text.getText().matches( "\\+?\\d+" ) ? maximum : minimum;
  }
 }

 /**
  * Only this setter checks the widget and relays out; the other setters just store the value and
  * leave the shown text unclamped.
  */
 public void setMaximum( int maximum ) {
  checkWidget();
  this.maximum = maximum;
  resize();
 }

 public int getMaximum() {
  return maximum;
 }

 public void setMinimum( int minimum ) {
  this.minimum = minimum;
 }

 public int getMinimum() {
  return minimum;
 }

 public void setPageIncrement( int pageIncrement ) {
  this.pageIncrement = pageIncrement;
 }

 public int getPageIncrement() {
  return pageIncrement;
 }

 public void setIncrement( int increment ) {
  this.increment = increment;
 }

 public int getIncrement() {
  return increment;
 }

 /**
  * Lays out at the preferred size rather than the composite's actual bounds, with the up button on
  * the top half and the down button on the bottom half; for an odd height such as 21, buttonHeight
  * is 10 and the down button starts at 11.
  */
 void resize() {
  Point pt = computeSize( -1, -1 );
  int textWidth = pt.x - BUTTON_WIDTH;
  int buttonHeight = pt.y / 2;
  text.setBounds( 0, 0, textWidth, pt.y );
  up.setBounds( textWidth, 0, BUTTON_WIDTH, buttonHeight );
  down.setBounds( textWidth, pt.y - buttonHeight, BUTTON_WIDTH, buttonHeight );
 }

 /**
  * Preferred width is the text's size for the current string plus BUTTON_WIDTH, so it follows the
  * number of digits shown, and each non-default hint overrides its dimension. The GC is disposed
  * right after measuring because it holds a native resource.
  */
 public Point computeSize( int wHint, int hHint, boolean changed ) {
  GC gc = new GC( text );
  Point textExtent = gc.textExtent( String.valueOf( text.getText() ) );
  gc.dispose();
  Point pt = text.computeSize( textExtent.x, textExtent.y );
  int width = pt.x + BUTTON_WIDTH;
  int height = pt.y;
  if( wHint != SWT.DEFAULT ) {
   width = wHint;
  }
  if( hHint != SWT.DEFAULT ) {
   height = hHint;
  }
  return new Point( width, height );
 }

 /**
  * Wraps the listener so that the SWT.Selection events fired by up, down and Return reach
  * widgetSelected; a null listener is rejected with an SWTError.
  */
 public void addSelectionListener( SelectionListener listener ) {
  if( listener == null ) {
   throw new SWTError( SWT.ERROR_NULL_ARGUMENT );
  }
  TypedListener typedListener = new TypedListener( listener );
  addListener( SWT.Selection, typedListener );
 }

 /**
  * Standalone demo with range 0..20000 starting at 1000; setSelection comes after setMaximum,
  * since otherwise 1000 would clamp to the default maximum of 9.
  */
 public static void main( String[] args ) {
  Display display = new Display();
  Shell shell = new Shell( display );
  final SpinnerImpl spinner = new SpinnerImpl( shell, SWT.BORDER );
  spinner.setMinimum( 0 );
  spinner.setMaximum( 20000 );
  spinner.setSelection( 1000, false );
  spinner.setIncrement( 1 );
  spinner.setPageIncrement( 100 );
  spinner.addSelectionListener( new SelectionAdapter() {
   public void widgetSelected( SelectionEvent e ) {
    int selection = spinner.getSelection();
    System.out.println( "WS Selection is " + selection );
   }

   public void widgetDefaultSelected( SelectionEvent e ) {
    int selection = spinner.getSelection();
    System.out.println( "WDS Selection is " + selection );
   }
  } );
  spinner.addListener( SWT.DefaultSelection, new Listener() {
   public void handleEvent( Event event ) {
    int selection = spinner.getSelection();
    System.out.println( "WDS Selection is " + selection );
   }
  } );
  spinner.pack();
  shell.pack();
  shell.open();
  while( !shell.isDisposed() ){
   if( !display.readAndDispatch() )
    display.sleep();
  }
  display.dispose();
 }
}

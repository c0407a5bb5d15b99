package pl.bramevex.myconf.common;

/** A linked name in a text: the text, its span and where the span lies in it. */
public class LinkItem {

    public CharSequence text;
    public LinkSpan span;
    public int start;
    public int end;
}

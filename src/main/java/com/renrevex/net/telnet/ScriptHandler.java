package com.renrevex.net.telnet;

public class ScriptHandler {
  private static final int debug = 0;
  
  private int matchPos;
  
  private byte match[];
  
  private boolean done;
  
  public void setup(String pattern) {
    if (pattern == null)
      return; 
    this.match = pattern.getBytes();
    this.matchPos = 0;
    this.done = false;
  }
  
  /**
   * Progress is kept across calls, so a pattern split over two buffers still matches. After a full
   * match it returns true until setup is called again.
   */
  public boolean match(byte[] buffer, int length) {
    if (this.done)
      return true; 
    for (int i = 0; !this.done && i < length; i++) {
      if (buffer[i] == this.match[this.matchPos]) {
        if (++this.matchPos >= this.match.length) {
          this.done = true;
          return true;
        } 
      } else {
        this.matchPos = 0;
      } 
    } 
    return false;
  }
  
  private final void markDone() {
    this.done = true;
  }
  
  /**
   * A new handler counts as done, so match() returns true until setup() arms a pattern.
   */
  public ScriptHandler() {
    markDone();
  }
}

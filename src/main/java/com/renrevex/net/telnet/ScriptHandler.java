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
        // Retrocede al prefijo mas largo del patron que acaba en este byte, para no perder una
        // coincidencia que empieza dentro de la parcial rota (p.ej. "llogin:" con "login:")
        int pos = this.matchPos;
        this.matchPos = 0;
        for (int s = 1; s <= pos && this.matchPos == 0; s++) {
          int k = 0;
          while (k < pos - s && this.match[s + k] == this.match[k])
            k++;
          if (k == pos - s && buffer[i] == this.match[k])
            this.matchPos = k + 1;
        }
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

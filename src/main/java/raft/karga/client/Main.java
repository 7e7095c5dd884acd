package raft.karga.client;

public class Main
{
  /**
   * throws Exception lets startup code pass on checked exceptions without wrapping them.
   */
  public static void main(String[] args) throws Exception
  {
    raft.karga.gui.Main.main(args);
  }//end main
}//end class

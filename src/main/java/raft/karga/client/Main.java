package raft.karga.client;

public class Main
{
  /**
   * throws Exception lets startup code pass on checked exceptions without wrapping them.
   */
  public static void main(String[] args) throws Exception
  {
  }//end main
}//end class

/*
 * Describes LongSet's public fields to the transport framework so a set can be written and
 * rebuilt. Each nested class reads or writes one field by casting the passed object, and the
 * description bundles the class name, the five handlers and a factory that makes a set through the
 * no-arg constructor before received values overwrite its fields.
 */
package com.bellavia.lit;

 public class LongSet__Transporter extends Transporter
 {
    /**
     * The sentinels travel with the array because its free slots hold whatever empty and hole were
     * for that set.
     */
    private static FieldTransporter[] fields = 
 	{
 		new data_trans(),
		new empty_trans(),
		new hole_trans(),
		new used_trans(),
		new holes_trans()
 	};
 
     static TransportableDescription description = new TransportableDescription("com.bellavia.lit.LongSet", null, fields, 2103489048, "UNKNOWN", new Factory());
 
     public TransportableDescription getDescription () {return description;}
 
     private static class Factory implements Transportable.Factory
 	{
 		public Object create ()	{ return new com.bellavia.lit.LongSet(); }
 	}
 
 
 	private static class data_trans extends LongArrayTransporter
 	{
 		public data_trans () { super("data"); }
 		public long[] getValue (Object o) { return ((com.bellavia.lit.LongSet) o).data; }
 		/**
 		 * Allocates a zeroed array of the requested length, installs it in the set and returns it
 		 * for filling.
 		 */
 		public long[] newArray (Object o, int len) { ((com.bellavia.lit.LongSet) o).data = new long[len]; return ((com.bellavia.lit.LongSet) o).data; }
 	}
 
 	private static class empty_trans extends LongTransporter
 	{
 		public empty_trans () { super("empty"); }
 		public long getValue (Object o) { return ((com.bellavia.lit.LongSet) o).empty; }
 		public void setValue (Object o, long n) { ((com.bellavia.lit.LongSet) o).empty = n; }
 	}
 
 	private static class hole_trans extends LongTransporter
 	{
 		public hole_trans () { super("hole"); }
 		public long getValue (Object o) { return ((com.bellavia.lit.LongSet) o).hole; }
 		public void setValue (Object o, long n) { ((com.bellavia.lit.LongSet) o).hole = n; }
 	}
 
 	private static class used_trans extends IntTransporter
 	{
 		public used_trans () { super("used"); }
 		public int getValue (Object o) { return ((com.bellavia.lit.LongSet) o).used; }
 		public void setValue (Object o, int n) { ((com.bellavia.lit.LongSet) o).used = n; }
 	}
 
 	private static class holes_trans extends IntTransporter
 	{
 		public holes_trans () { super("holes"); }
 		public int getValue (Object o) { return ((com.bellavia.lit.LongSet) o).holes; }
 		public void setValue (Object o, int n) { ((com.bellavia.lit.LongSet) o).holes = n; }
 	}
 
 }

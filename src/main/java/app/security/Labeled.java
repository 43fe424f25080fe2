/*
 * Contract for an object with a readable and writable string name and value.
 */
package app.security;

public interface Labeled {
   String getName();

   void setName(String name);

   String getValue();

   void setValue(String value);
}

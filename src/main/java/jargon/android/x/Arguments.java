/*
 * Parses a string of the form "name=value,name=value" into a map and reads values as typed data
 * with defaults. For example, "w=10,c=ff,debug=true" yields three entries. Entries with no '=' or
 * with more than one are dropped, and a repeated name keeps its last value. Parse failures are
 * logged, and the default is returned in their place.
 */
package jargon.android.x;

import java.util.HashMap;
import java.util.Map;

public class Arguments {
  
  private final Map<String, String> arguments = new HashMap<String, String>();
 
  public Arguments(final String argumentstring) {
    super();
    
    try {
      // A null or empty string leaves the map empty, so every getter returns its default.
      if (argumentstring != null && argumentstring.length() > 0) {
        final String[] argumentsarray = argumentstring.split(",");
        for (int n = 0; argumentsarray != null && n < argumentsarray.length; n++) {
          final String argument = argumentsarray[n];
          if (argument != null) {
            final String[] namevaluepair = argument.split("=");
            // Only exact two-part pairs are kept, so "a=b=c" and "flag" are skipped. Names and
            // values are not trimmed.
            if (namevaluepair != null && namevaluepair.length == 2) {
              arguments.put(namevaluepair[0], namevaluepair[1]);
            }
          }
        }
      }
    }
    
    catch (final Exception x) {
      DBG.msg(x);
    }
  }
  
  public String getArgument(final String name) {
    return arguments.get(name);
  }
  
  public boolean getArgumentBOOL(final String name, boolean defaultvalue) {
    boolean value = defaultvalue;
    try {
      final String _value = arguments.get(name);
      if (_value != null) {
        // Boolean.parseBoolean returns false for any text other than "true" in any case. "yes" and
        // "1" both read as false.
        value = Boolean.parseBoolean(_value);
      }
    }
    
    catch (final Exception x) {
      DBG.msg(x);
    }
    return value;
  }
  
  /**
   * Tries decimal first, then hexadecimal. "ff" gives 255. "ffffffff" is parsed as a long and cast
   * down, so it gives -1. Text that is neither form reaches the outer catch and returns the
   * default.
   */
  public int getArgumentINT(final String name, int defaultvalue) {
    int value = defaultvalue;
    try {
      final String _value = arguments.get(name);
      if (_value != null) {
        try {
          value = Integer.parseInt(_value);
        }
        catch (final Exception x) {
          // not decimal, read as hexadecimal
          value = (int) Long.parseLong(_value, 16);
        }
      }
    }
    
    catch (final Exception x) {
      DBG.msg(x);
    }
    return value;
  }
  
  /**
   * Uses the same decimal-then-hex order as the int getter, without the narrowing cast.
   */
  public long getArgumentLONG(final String name, long defaultvalue) {
    long value = defaultvalue;
    try {
      final String _value = arguments.get(name);
      if (_value != null) {
        try {
          value = Long.parseLong(_value);
        }
        catch (final Exception x) {
          // not decimal, read as hexadecimal
          value = Long.parseLong(_value, 16);
        }
      }
    }
    
    catch (final Exception x) {
      DBG.msg(x);
    }
    return value;
  }
  
  public float getArgumentFLOAT(final String name, float defaultvalue) {
    float value = defaultvalue;
    try {
      final String _value = arguments.get(name);
      if (_value != null) {
        value = Float.parseFloat(_value);
      }
    }
    
    catch (final Exception x) {
      DBG.msg(x);
    }
    return value;
  }
}

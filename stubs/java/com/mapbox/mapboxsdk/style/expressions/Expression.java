// Stand-in for the Mapbox Maps SDK (a native map renderer that can't run on the JVM): Expression, a
// plain holder of an operator and its arguments.
package com.mapbox.mapboxsdk.style.expressions;

import java.util.Arrays;

public class Expression {
    private final String operator;
    private final Object[] arguments;

    public Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression get(String key) {
        return new Expression("get", key);
    }

    public static Expression zoom() {
        return new Expression("zoom");
    }

    public static Expression literal(Number number) {
        return new Expression("literal", number);
    }

    public static Interpolator exponential(Number base) {
        return new Interpolator("exponential", base);
    }

    public static Stop stop(Object stop, Object value) {
        return new Stop(stop, value);
    }

    public static Expression interpolate(Interpolator interpolation, Expression number, Stop... stops) {
        Object[] arguments = new Object[2 + stops.length];
        arguments[0] = interpolation;
        arguments[1] = number;
        System.arraycopy(stops, 0, arguments, 2, stops.length);
        return new Expression("interpolate", arguments);
    }

    @Override
    public String toString() {
        // Only the operator is quoted here, so get("name") prints ["get", name] and literal(2)
        // prints ["literal", 2]; the SDK quotes string arguments and prints a literal as its bare
        // value.
        return "[\"" + operator + "\"" + (arguments.length == 0 ? "" : ", " + Arrays.toString(arguments).replaceAll("^\\[|]$", "")) + "]";
    }

    public static class Interpolator extends Expression {
        Interpolator(String operator, Object... arguments) {
            super(operator, arguments);
        }
    }

    public static class Stop {
        private final Object output;
        private final Object value;

        Stop(Object output, Object value) {
            this.output = output;
            this.value = value;
        }

        @Override
        public String toString() {
            return output + ", " + value;
        }
    }
}

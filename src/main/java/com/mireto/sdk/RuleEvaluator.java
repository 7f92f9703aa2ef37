/*
 * Evaluates one module's rules against a JSON object of attributes and runs a rule's fallback once
 * all its criteria report triggered. Within one call, condition results are cached by condition
 * hash, so a condition shared by several rules is computed once. Each condition compares an
 * attribute with a literal value or with another attribute, as a string, a number or a boolean. A
 * missing attribute just fails the condition, while a type mismatch or an operator the type does
 * not allow marks the rule as bad. Bad rules and fired rules are removed from the internal list
 * after the pass, so later calls never see them again.
 */
package com.mireto.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rule Evaluator
 */
public class RuleEvaluator {

    private static final String TAG = RuleEvaluator.class.getSimpleName();

    /**
     * Only rules of the module chosen in the constructor; the list only shrinks, through
     * evaluateRules.
     */
    private final List<Rule> rules = new ArrayList<>();

    /**
     * Constructor
     *
     * @param rules List of rules to be evaluated
     * @param module Module type discriminator
     */
    public RuleEvaluator(List<Rule> rules, Rule.ModuleType module)  {
        // Keeps the input order and drops rules of every other module.
        for (Rule rule : rules) {
            if (rule.module == module)
                this.rules.add(rule);
        }
    }

    /**
     * Evaluate rules against a given set of attributes
     *
     * @param attributes the attributes to evaluate the rules against
     */
    public final void evaluateRules(JSONObject attributes) {
        // Once every rule has fired or been dropped, each later call returns here.
        if (rules.isEmpty()) {
            return;
        }

        // 1 - create map of conditions hash -> isSatisfied (boolean)
        Map<Integer, Boolean> conditionsMap = new HashMap<>();
        // Removal is deferred until all rules are evaluated, so the loop never changes the list it
        // walks.
        List<Rule> rulesToRemove = new ArrayList<>();

        for (Rule rule : new ArrayList<>(rules)) {
            // Starts true, so a rule with no conditions counts as matched.
            boolean matched = true;

            // Decides whether this evaluation is recorded on the rule's criteria at all.
            boolean counted = true;

            // 2 - for each rule, continue if all the Conditions return true
            for (JsonCondition condition : rule.conditions) {
                boolean satisfied = false;
                // A hash computed earlier in this call, possibly by another rule, reuses its
                // cached result without evaluating again.
                if (conditionsMap.containsKey(condition.hash)) {
                    satisfied = conditionsMap.get(condition.hash);
                } else {
                    // One exception is built up front and thrown for every unsupported case, so
                    // all of them end in the single catch below.
                    JSONException invalidInputException = new JSONException("Invalid input " + attributes.toString());
                    try {
                        // A missing property, or a missing compare property when one is named,
                        // gives false and keeps the rule.
                        if (!attributes.has(condition.property) || (condition.compareProperty != null &&
                                !attributes.has(condition.compareProperty))) {
                            // a missing property does not satisfy the condition
                            satisfied = false;
                        } else if (condition.valueType == JsonCondition.ValueType.STRING) {
                            String property1 = attributes.getString(condition.property);
                            // A literal value takes priority; compareProperty is read only when
                            // value is null.
                            String property2 = condition.value != null ? (String) condition.value :
                                    attributes.getString(condition.compareProperty);
                            if (property2 == null) {
                                throw invalidInputException;
                            }
                            if (condition.sensitivity == JsonCondition.Sensitivity.INSENSITIVE) {
                                property1 = property1.toLowerCase();
                                property2 = property2.toLowerCase();
                            }
                            switch (condition.operator) {
                                case EQUALS:
                                    satisfied = property1.equals(property2);
                                    break;
                                case NOT_EQUALS:
                                    satisfied = !property1.equals(property2);
                                    break;
                                case GREATER_THAN:
                                    // Strings compare lexicographically, so "10" GREATER_THAN "9"
                                    // is false because '1' sorts before '9'.
                                    satisfied = property1.compareTo(property2) > 0;
                                    break;
                                case LESS_THAN:
                                    satisfied = property1.compareTo(property2) < 0;
                                    break;
                                case GREATER_THAN_OR_EQUAL_TO:
                                    satisfied = property1.compareTo(property2) >= 0;
                                    break;
                                case LESS_THAN_OR_EQUAL_TO:
                                    satisfied = property1.compareTo(property2) <= 0;
                                    break;
                                default:
                                    throw invalidInputException;
                            }
                        } else if (condition.valueType == JsonCondition.ValueType.INT ||
                                condition.valueType == JsonCondition.ValueType.DOUBLE) {
                            // Both sides are doubles, so an Integer literal 3 compares as 3.0 and
                            // EQUALS with an attribute of 3 holds.
                            double property1 = attributes.getDouble(condition.property);
                            double property2 = 0;
                            if (condition.value instanceof Integer)
                                property2 = ((Integer)condition.value).doubleValue();
                            else if (condition.value instanceof Double)
                                property2 = (Double) condition.value;
                            else if (condition.value == null)
                                property2 = attributes.getDouble(condition.compareProperty);
                            else {
                                throw invalidInputException;
                            }
                            switch (condition.operator) {
                                case EQUALS:
                                    // Exact double equality, so values that differ only in their
                                    // last bits are not equal.
                                    satisfied = property1 == property2;
                                    break;
                                case NOT_EQUALS:
                                    satisfied = property1 != property2;
                                    break;
                                case GREATER_THAN:
                                    satisfied = property1 > property2;
                                    break;
                                case LESS_THAN:
                                    satisfied = property1 < property2;
                                    break;
                                case GREATER_THAN_OR_EQUAL_TO:
                                    satisfied = property1 >= property2;
                                    break;
                                case LESS_THAN_OR_EQUAL_TO:
                                    satisfied = property1 <= property2;
                                    break;
                                default:
                                    throw invalidInputException;
                            }
                        } else if (condition.valueType == JsonCondition.ValueType.BOOLEAN) {
                            boolean property1 = attributes.getBoolean(condition.property);
                            boolean property2 = condition.value != null ? (Boolean)condition.value :
                                    attributes.getBoolean(condition.compareProperty);
                            // Booleans allow only EQUALS and NOT_EQUALS; an ordering operator
                            // throws and drops the rule.
                            switch (condition.operator) {
                                case EQUALS:
                                    satisfied = property1 == property2;
                                    break;
                                case NOT_EQUALS:
                                    satisfied = !(property1 == property2);
                                    break;
                                default:
                                    throw invalidInputException;
                            }
                        } else {
                            throw invalidInputException;
                        }
                    } catch (JSONException e) {
                        // Adding bad rule to removal list (object property or value type mismatch)
                        satisfied = false;
                        // A malformed condition stops counting, fails the match and schedules the
                        // rule for removal; the false result is cached.
                        counted = false;

                        matched = false;
                        rulesToRemove.add(rule);
                    }
                    // Caches the result under this hash for the rest of this call.
                    conditionsMap.put(condition.hash, satisfied);
                }

                // A failed ignoreCount condition turns counting off for the whole rule, and once
                // false it stays false. For example, a rule whose ignoreCount condition fails
                // records neither a match nor a miss on its criteria.
                counted = counted && (condition.ignoreCount ? satisfied : true);

                // short circuit the evaluation if false
                if (matched && !satisfied) {
                    // The loop still evaluates the remaining conditions, so they are cached and
                    // can still affect counted.
                    matched = false;
                }
            }

            // 3a - Count -> for each count aware criterion
            boolean triggered = true;
            // Every criterion records the outcome when counted is true, even after an earlier
            // criterion was not triggered; a rule with no criteria is triggered at once.
            for (Criterion criterion : rule.criteria) {
                if (counted) {
                    if (matched)
                        criterion.recordMatch();
                    else
                        criterion.recordMiss();
                }

                // short circuit the evaluation if false
                if (triggered && !criterion.isTriggered()) {
                    triggered = false;
                }
            }

            if (triggered) {
                // The fallback runs at most once per evaluator, because the rule is removed
                // straight after.
                rule.runFallback();

                // add the rule to the removal list since it was already run.
                rulesToRemove.add(rule);
            }
        }

        if (rulesToRemove.size() > 0) {
            // Drops both bad and fired rules in one pass.
            rules.removeAll(rulesToRemove);
        }
    }


}

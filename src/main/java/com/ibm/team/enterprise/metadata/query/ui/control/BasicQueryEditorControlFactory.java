/*
 * Maps an attribute's type to one of five enum constants, each of which builds a new condition
 * control on every call. createConditionControl looks the type up in a static map filled once in
 * the static initializer, and returns null when the type has no entry. The number control is a
 * text control with a range-checking double validator and a Double converter.
 */
package com.ibm.team.enterprise.metadata.query.ui.control;

import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IAttribute.AttributeType;
import com.ibm.team.enterprise.metadata.query.ui.util.NumberConverter;
import com.ibm.team.enterprise.metadata.query.ui.util.NumberValidator;

import java.util.HashMap;

import org.eclipse.swt.SWT;

public class BasicQueryEditorControlFactory {

    /**
     * This enumeration holds all editor components that are available out of the box. A new type is defined here and a
     * default is mapped in the following map.
     */
    private enum ConditionControl {
        TEXT_CONTROL {
            protected IConditionControl createControl(IAttribute attribute) {
                return new TextConditionControl();
            }
        },
        NUMBER_CONTROL {
            protected IConditionControl createControl(IAttribute attribute) {

                // The most negative double, so that zero and negative numbers are in range.
                String rangeStartString = String.valueOf(-Double.MAX_VALUE);
                String rangeEndString = String.valueOf(Double.MAX_VALUE);
                Double rangeStart = null;
                Double rangeEnd = null;
                // A bound is set only when its string passes the double validator; otherwise it
                // stays null and is passed to DoubleValidator as null.
                if (rangeStartString != null && NumberValidator.DOUBLE_VALIDATOR.validate(rangeStartString).isOK()) {
                    rangeStart = new Double(rangeStartString);
                }
                if (rangeEndString != null && NumberValidator.DOUBLE_VALIDATOR.validate(rangeEndString).isOK()) {
                    rangeEnd = new Double(rangeEndString);
                }

                TextConditionControl control = new TextConditionControl();
                control.setValidator(new NumberValidator.DoubleValidator(rangeStart, rangeEnd),
                        TextControl.Options.VERIFY_WARN);
                // setConverter also passes the converter to the selection provider if one already
                // exists, so it works whether or not getSelectionProvider was called first.
                control.setConverter(NumberConverter.create(Double.class));
                return control;
            }
        },
        ENUM_COMBO_CONTROL {
            protected IConditionControl createControl(IAttribute attribute) {
                // With SWT.NONE the list combo still accepts typed text as well as the listed
                // values.
                return new ComboConditionControl(SWT.NONE);
            }
        },
        ENUM_BOOLEAN_COMBO_CONTROL {
            protected IConditionControl createControl(IAttribute attribute) {
                // ComboConditionControl adds this style to its own DROP_DOWN and BORDER flags, so
                // a boolean combo only allows choosing from its listed values.
                return new ComboConditionControl(SWT.READ_ONLY);
            }
        },
        ENUM_COMPONENTTREEVIEW_CONTROL {
            protected IConditionControl createControl(IAttribute attribute) {
                return new ComponentTreeViewerControl();
            }
        },
        /**
         * The lone semicolon ends the constant list so the abstract method can follow.
         */
        ;

        protected abstract IConditionControl createControl(IAttribute attribute);
    }

	/**
	 * Written only in the static initializer and only read afterwards.
	 */
	private static HashMap<AttributeType, ConditionControl> typeControls = new HashMap<AttributeType, ConditionControl>();

	static {
		typeControls.put(AttributeType.STRING, ConditionControl.TEXT_CONTROL);
		typeControls.put(AttributeType.NUMBER, ConditionControl.NUMBER_CONTROL);
		typeControls.put(AttributeType.LIST, ConditionControl.ENUM_COMBO_CONTROL);
		typeControls.put(AttributeType.BOOLEAN, ConditionControl.ENUM_BOOLEAN_COMBO_CONTROL);
		typeControls.put(AttributeType.COMPONENT_TREE, ConditionControl.ENUM_COMPONENTTREEVIEW_CONTROL);
	}

	public IConditionControl createConditionControl(IAttribute attribute) {
		ConditionControl control = getConditionControl(attribute);
		// An attribute type with no entry, including a null type, gives null instead of a control.
		return control != null ? control.createControl(attribute) : null;
	}

	private ConditionControl getConditionControl(IAttribute attribute) {
		// The attribute must not be null.
		AttributeType attributeType = attribute.getType();
		return typeControls.get(attributeType);
	}
}

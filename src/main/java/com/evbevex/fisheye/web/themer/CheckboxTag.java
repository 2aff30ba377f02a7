/*
 * Renders an HTML input (a checkbox by default, or any other given type) or, when the type is
 * "option", an option element for a select list. The element carries escaped value and id
 * attributes, and is marked checked or selected from the isSelected flag and from the current
 * request's values for the field name. When the request has no such parameter, the defaultChecked
 * flag applies instead.
 */
package com.evbevex.fisheye.web.themer;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class CheckboxTag extends SimpleTagSupport {
    private String mValue;
    private boolean mIsSelected = false;
    private String mName;
    private String mType = "checkbox";
    private boolean mDefaultChecked = false;

    public void setValue(String value) {
        mValue = value;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setDefaultChecked(boolean defaultChecked) {
        mDefaultChecked = defaultChecked;
    }

    public void doTag() throws JspException, IOException {
        PageContext ctx = (PageContext) getJspContext();
        JspWriter out = ctx.getOut();

        String value = mValue;
        String name = mName;
        // The type is compared case-insensitively, so "OPTION" also produces an option element,
        // which gets no type or name attribute.
        boolean isSelect = mType.equalsIgnoreCase("option");

        if (isSelect) {
            out.write("<option");  
        } else {
            out.write("<input type=\""+escapeAttribute(mType)+"\"");
            out.write(" name=\"" + escapeAttribute(name) + "\"");            
        }
        out.write(" value=\"" + escapeAttribute(value) + "\"");
        // For name "rev" and value "12" the id is "rev_12".
        out.write(" id=\"" + escapeAttribute(name + "_" + value) + "\"");

        // The lookup uses the name even for options, so an option is preselected by the request
        // parameter of its enclosing select's field name.
        String[] params = ctx.getRequest().getParameterValues(name);


        if (mIsSelected) {
            if (isSelect) {
                out.write(" selected=\"selected\"");
            } else {
                out.write(" checked=\"checked\"");
            }
        }

        // The default applies only when the parameter is absent from the request. A submitted form
        // that lacks this value leaves the box unchecked, even when defaultChecked is set.
        if (params != null) {
            for (String param : params) {
                if (param.equals(value)) {
                    if (isSelect) {
                        out.write(" selected");
                    } else {
                        out.write(" checked");
                    }
                    break;
                }
            }
        } else {
            if (mDefaultChecked) {
                out.write(" checked");
            }

        }

        out.write(">");

        JspFragment body = getJspBody();
        // The closing tag is written only when the tag has a body. Without one, the element is
        // left as a bare opening tag.
        if (body != null) {
            body.invoke(out);
            if (isSelect) {
                out.write("</option>");
            } else {
                out.write("</input>");    
            }

        }


    }

    private static String escapeAttribute(String s) {
        // String.valueOf turns a null attribute into the text "null". For example, a"b&c is
        // written as a&quot;b&amp;c.
        String str = String.valueOf(s);
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }




}

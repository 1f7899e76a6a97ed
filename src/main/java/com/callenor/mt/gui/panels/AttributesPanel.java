/*
 * Builds a two-column Swing property table that edits a fixed list of named attributes, one editor
 * widget per row. The constructor turns each AttrSpec into a widget held in widgets_ at the same
 * index, and the table's renderer and editor hand back that live widget for the value column.
 * Widget edits are routed into stateChanged and relayed to listeners registered on changeSrc_.
 * Values are read back from the widgets as strings, and isDirty compares them with string forms of
 * the specs' initial values. Specs and widgets must be created before the table, because the
 * renderer and editor index widgets_ by row.
 */
package com.callenor.mt.gui.panels;

import com.callenor.widgets.SccUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class AttributesPanel extends JPanel implements ChangeListener
{
	private static final long serialVersionUID = -2988779625808968292L;

	/**
	 * Each constant selects the widget built in createComponents and how getValueAtIndex and
	 * setAttribute read or write it; DATE and MULTI_LINES get a plain text field.
	 */
	public static enum AttrType
	{
		STRING,
		NUMBER,
		BOOLEAN,
		DATE,
		MULTI_LINES,
		COMBOBOX,
		EDITABLE_COMBOBOX,
		CHECK_COMBOBOX,
		RADIO_COMBOBOX,
		COLOR_CHOOSER,
		FILE_CHOOSER,
		FOLDER_CHOOSER
	};

	/**
	 * Describes one row: its lookup name, display label, widget type, initial value and read-only
	 * flag. The type is fixed after construction, but the read-only flag can change later.
	 */
	public static class AttrSpec
	{
		private String name;
		private String label;
		private final AttrType type;
		/**
		 * Its expected class depends on type: Boolean for BOOLEAN, a string array (optionally with
		 * one "* " marked entry) for combo types, Color for COLOR_CHOOSER, a String or null for
		 * text and chooser types, any object whose toString gives the digits for NUMBER.
		 */
		private Object initValues;
		private boolean readOnly;
		/**
		 * Only the NUMBER widget reads this, and only to check whether it contains a '.'.
		 */
		private String format_;

		public AttrSpec(String name, String label, AttrType type, Object initValues, boolean readOnly)
		{
			this.name = name;
			this.label = label;
			this.type = type;
			this.initValues = initValues;
			this.readOnly = readOnly;
		}

		private AttrSpec()
		{
			type = AttrType.STRING;
		}

		public Object getInitValues()
		{
			return initValues;
		}

		/**
		 * A null or blank label, such as "  ", falls back to the name, so column 0 is never empty
		 * while a name is set.
		 */
		public String getLabel()
		{
			if(label == null || label.trim().length() == 0)
				return getName();
			else
				return label;
		}

		public String getName()
		{
			return name;
		}

		public AttrType getType()
		{
			return type;
		}

		public boolean isReadOnly()
		{
			return readOnly;
		}

		public void setReadOnly(boolean readOnly)
		{
			this.readOnly = readOnly;
		}

		/**
		 * Returns this so it can be chained on a constructor call.
		 */
		public AttrSpec setFormat(String format)
		{
			format_ = format;
			return this;
		}
	}

	/**
	 * A minimal listener registry. Each panel and each chooser widget owns one.
	 */
	private class ChangeSource
	{

		ArrayList<ChangeListener> lsnrs;

		public void addListener(ChangeListener listener)
		{
			// Duplicates are detected with equals, so the same listener added twice is notified
			// once.
			if(!lsnrs.contains(listener))
				lsnrs.add(listener);
		}

		public void fireChangeEvent(Object source)
		{
			ChangeEvent event = new ChangeEvent(source);
			// Iterating over a copied array lets a listener add another listener during the
			// callback without disturbing the loop.
			for(Object listener : lsnrs.toArray())
			{
				((ChangeListener)listener).stateChanged(event);
			}

		}

		ChangeSource()
		{
			lsnrs = new ArrayList<>();
		}
	}

	/**
	 * A text field with a browse button, used for both file and folder rows. Every edit, typed or
	 * browsed, is announced through its own changeSrc.
	 */
	private class FileChooserPanel extends JPanel
	{
		private static final long serialVersionUID = -7525385100949513778L;
		boolean onlyDir;
		JTextField textField;
		JButton button;
		FileChooserPanel self;
		ChangeSource changeSrc;

		FileChooserPanel(boolean onlyDirectories)
		{
			super(new BorderLayout());
			changeSrc = new ChangeSource();
			self = this;
			onlyDir = onlyDirectories;
			textField = new JTextField();
			textField.setBorder(BorderFactory.createEmptyBorder());
			textField.setOpaque(false);
			// keyTyped arrives before the field inserts the character, so the notification is
			// deferred until the text has been updated.
			textField.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent event) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							changeSrc.fireChangeEvent(new ChangeEvent(self));
						}
					});
				}

			});
			button = new JButton("...");
			Dimension dimension = new Dimension(20, 20);
			button.setPreferredSize(dimension);
			button.setToolTipText("Browse for " + (onlyDir ? "folders" : "files"));
			add(textField, BorderLayout.CENTER);
			add(SccUtil.wrapAround(button, 0, 0, 3, 0), BorderLayout.EAST);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event)
				{
					JFileChooser chooser;
					// Folders start the dialog in the typed directory. Files start it in the
					// parent of the typed path with that file preselected; an empty field gives a
					// null parent, which makes the chooser open its default directory.
					if(onlyDir)
					{
						chooser = new JFileChooser(textField.getText());
						chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					} else
					{
						File file = new File(textField.getText());
						chooser = new JFileChooser(file.getParent());
						chooser.setSelectedFile(file);
					}
					// Cancelling leaves the text unchanged and fires nothing.
					if(chooser.showOpenDialog(SwingUtilities.getRoot(textField)) == JFileChooser.APPROVE_OPTION)
					{
						textField.setText(chooser.getSelectedFile().getAbsolutePath());
						changeSrc.fireChangeEvent(self);
					}
				}

			});
		}
	}

	/**
	 * Shows a colour as "r,g,b" text on a background of that colour, plus a button that opens a
	 * colour dialog.
	 */
	private class ColorChooserPanel extends JPanel
	{
		private static final long serialVersionUID = -693779899693166480L;
		JTextField textField;
		JButton button;
		ColorChooserPanel self;
		ChangeSource changeSrc;

		ColorChooserPanel()
		{
			super(new BorderLayout());
			changeSrc = new ChangeSource();
			self = this;
			textField = new JTextField();
			textField.setBorder(BorderFactory.createEmptyBorder());
			textField.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent event) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							changeSrc.fireChangeEvent(new ChangeEvent(self));
						}
					});
				}

			});
			button = new JButton("...");
			Dimension dimension = new Dimension(20, 20);
			button.setPreferredSize(dimension);
			button.setToolTipText("Choose color...");
			add(textField, BorderLayout.CENTER);
			add(button, BorderLayout.EAST);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event)
				{
					// The dialog starts from the field's background, which setColor keeps equal to
					// the shown value. A null result means the dialog was cancelled.
					Color color = JColorChooser.showDialog(SwingUtilities.getRoot(textField), "Color Selector", textField.getBackground());
					if(color != null)
					{
						setColor(color);
						changeSrc.fireChangeEvent(self);
					}
				}

			});
		}

		/**
		 * Keeps the background and the text in step, so getValueAtIndex can read the text alone.
		 */
		public void setColor(Color color)
		{
			textField.setBackground(color);
			textField.setText(color2String(color));
		}
	}

	/**
	 * For the value column, returns the same widget the renderer paints, so editing happens
	 * directly in the row's own component and the widget itself holds the value.
	 */
	private class TableCellEditor extends DefaultCellEditor
	{
		private static final long serialVersionUID = -8934377513712030426L;

		public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column)
		{
			if(column == 1)
				return widgets_[row];
			else
				return super.getTableCellEditorComponent(table, value, selected, row, column);
		}

		TableCellEditor()
		{
			super(new JTextField());
			// A single click starts editing, so the widget reacts to the first click.
			setClickCountToStart(1);
		}
	}

	private class TableCellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = -4536768549626548159L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column)
		{
			// Selection and focus are passed as false for the name column, so names never appear
			// highlighted. The value column gets the table's normal selection colours, which are
			// then copied onto the widget.
			Component component = super.getTableCellRendererComponent(table, value, column != 0 ? selected : false, column != 0 ? hasFocus : false, row, column);
			if(column == 1)
			{
				widgets_[row].setBackground(component.getBackground());
				widgets_[row].setForeground(component.getForeground());
				return widgets_[row];
			}
			if(column == 0)
			{
				Font font = component.getFont();
				Font derived;
				// Read-only names are drawn in italics and editable ones in bold. setReadOnly
				// repaints the table so this follows the current flag.
				if(attrsSpec_[row].isReadOnly())
					derived = font.deriveFont(Font.ITALIC);
				else
					derived = font.deriveFont(Font.BOLD);
				component.setFont(derived);
			}
			return component;
		}

	}

	private class TableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 9113715747324818224L;

		public int getColumnCount()
		{
			return 2;
		}

		public String getColumnName(int column)
		{
			if(column == 0)
				return "Name";
			if(column == 1)
				return "Value";
			else
				return "col-" + column;
		}

		public int getRowCount()
		{
			return attrsSpec_.length;
		}

		/**
		 * The value column returns the AttrSpec itself. Because the renderer and editor ignore
		 * this value and use widgets_[row], the model never holds attribute values.
		 */
		public Object getValueAt(int row, int column)
		{
			if(column == 0)
				return attrsSpec_[row].getLabel();
			if(column == 1)
				return attrsSpec_[row];
			else
				return "unknown column.index = " + column;
		}

		public boolean isCellEditable(int row, int column)
		{
			// Read-only rows never open the editor, so their widget is only painted and cannot be
			// interacted with through the table.
			return column == 1 && !attrsSpec_[row].isReadOnly();
		}

	}

	/**
	 * A demo with two panels in tabs. Apply is enabled only while either panel differs from its
	 * initial values; pressing it prints every current value.
	 */
	public static void main(String args[])
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getLookAndFeel());
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		JFrame frame = new JFrame("test");
		JButton apply = new JButton("Apply");
		frame.setLayout(new BorderLayout());
		frame.setSize(700, 500);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		AttributesPanel panel1 = new AttributesPanel(new AttrSpec[] {
				new AttrSpec("name1", "Name 1", AttrType.STRING, "name", true), new AttrSpec("name2", "Name 2", AttrType.STRING, "name", false), new AttrSpec("label1", "Label 1", AttrType.STRING, null, true), new AttrSpec("label2", "Label 2", AttrType.STRING, null, false), new AttrSpec("local1", "Local 1", AttrType.BOOLEAN, Boolean.valueOf(true), true), new AttrSpec("local2", "Local 2", AttrType.BOOLEAN, Boolean.valueOf(true), false), new AttrSpec("path1", "Path 1", AttrType.FOLDER_CHOOSER, ".", true), new AttrSpec("path2", "Path 2", AttrType.FOLDER_CHOOSER, ".", false), new AttrSpec("file1", "File 1", AttrType.FILE_CHOOSER, null, true), new AttrSpec("file2", "File 2", AttrType.FILE_CHOOSER, null, false), new AttrSpec("override1", "Override 1", AttrType.COMBOBOX, new String[] {
					"Yes", "* No"
				}, true), new AttrSpec("override2", "Override 2", AttrType.COMBOBOX, new String[] {
				"Yes", "* No"
			}, false), new AttrSpec("size1", "Size 1", AttrType.NUMBER, Integer.valueOf(123), true), new AttrSpec("size2", "Size 2", AttrType.NUMBER, Integer.valueOf(123), false)
		});
		panel1.setTitleLabel("Panel #1 Attributes");
		AttributesPanel panel2 = new AttributesPanel(new AttrSpec[] {
				new AttrSpec("name", "Name", AttrType.STRING, "name", true), new AttrSpec("label", "Label", AttrType.STRING, null, false), new AttrSpec("path", "Path", AttrType.FOLDER_CHOOSER, ".", false), new AttrSpec("file", "File", AttrType.FILE_CHOOSER, null, false), new AttrSpec("color1", "Color 1", AttrType.COLOR_CHOOSER, Color.green, true), new AttrSpec("color2", "Color 2", AttrType.COLOR_CHOOSER, Color.green, false)
		});
		panel2.setTitleLabel("Panel #2 Attributes");
		ChangeListener listener = new ChangeListener() {
			public void stateChanged(ChangeEvent event)
			{
				apply.setEnabled(panel1.isDirty() || panel2.isDirty());
			}

		};
		panel1.changeSrc_.addListener(listener);
		panel2.changeSrc_.addListener(listener);
		JTabbedPane pane = new JTabbedPane(JTabbedPane.TOP);
		pane.addTab("Panel#001", panel1);
		pane.addTab("Panel#002", panel2);
		frame.add(pane, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		apply.setEnabled(false);
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event)
			{
				for(int i = 0; i < panel1.getAttributesCount(); i++)
					System.out.println("panel#1." + i + " = " + panel1.getValueAtIndex(i));

				for(int j = 0; j < panel2.getAttributesCount(); j++)
					System.out.println("panel#2." + j + " = " + panel2.getValueAtIndex(j));

				panel1.setFocusAttribute("file1", true);
			}

		});
		buttonPanel.add(apply);
		frame.add(buttonPanel, BorderLayout.SOUTH);
		frame.setVisible(true);
		panel1.setFocusAttribute("file1", true);
	}

	/**
	 * The alpha channel is dropped; for example, Color.green gives "0,255,0".
	 */
	private static String color2String(Color color)
	{
		return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
	}

	/**
	 * Expects at least three comma-separated integers from 0 to 255. Fewer parts, non-numbers or
	 * values out of range throw instead of returning.
	 */
	private static Color string2Color(String text)
	{
		String parts[] = text.split(",");
		return new Color(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
	}

	/**
	 * self and changeSrc_ are assigned first because widget listeners created in createComponents
	 * call self.stateChanged. createComponents must come before createUI.
	 */
	public AttributesPanel(AttrSpec attrsSpec[])
	{
		self = this;
		changeSrc_ = new ChangeSource();
		attrsSpec_ = attrsSpec;
		createComponents();
		createUI(false);
	}

	/**
	 * With noScroll true, the table is added without a scroll pane and without grid lines.
	 */
	public AttributesPanel(AttrSpec attrsSpec[], boolean noScroll)
	{
		self = this;
		changeSrc_ = new ChangeSource();
		attrsSpec_ = attrsSpec;
		createComponents();
		createUI(noScroll);
	}

	public void createComponents()
	{
		// widgets_ is parallel to attrsSpec_: widgets_[i] always edits attrsSpec_[i].
		widgets_ = new Component[attrsSpec_.length];
		for(int i = 0; i < attrsSpec_.length; i++)
		{
			final AttrType type = attrsSpec_[i].getType();
			switch(type)
			{
			case BOOLEAN:
				JCheckBox checkBox = new JCheckBox();
				// Relabels the box "TRUE" or "FALSE" on each change. The listener is added before
				// setSelected, so a true initial value gets its label at once; a false one stays
				// unlabelled until the box is first toggled, because no state change occurs.
				checkBox.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent event)
					{
						JCheckBox source = (JCheckBox)event.getSource();
						source.setText(String.valueOf(source.isSelected()).toUpperCase());
						source.setFont(source.getFont().deriveFont(Font.PLAIN));
						self.stateChanged(event);
					}

				});
				// The initial value must be a non-null Boolean; otherwise the cast or the unboxing
				// throws.
				checkBox.setSelected(((Boolean)attrsSpec_[i].getInitValues()).booleanValue());
				widgets_[i] = checkBox;
				break;

			// these types are edited as plain text
			case DATE:
			case MULTI_LINES:
			default:
				JTextField textField = new JTextField((String)attrsSpec_[i].getInitValues());
				textField.setBorder(BorderFactory.createEmptyBorder());
				textField.addKeyListener(new KeyAdapter() {
					public void keyTyped(KeyEvent event)
					{
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								self.stateChanged(new ChangeEvent(textField));
							}
						});
					}

				});
				widgets_[i] = textField;
				break;

			case COMBOBOX:
			case CHECK_COMBOBOX:
			case RADIO_COMBOBOX:
				final JComboBox cb = new JComboBox();
				cb.setFont(cb.getFont().deriveFont(Font.PLAIN));
				cb.setBorder(BorderFactory.createEmptyBorder());
				// Entries may be any objects and are converted with toString before the "* "
				// marker is handled.
				Object initValues[] = (Object[])attrsSpec_[i].getInitValues();
				String values[] = new String[initValues.length];
				for(int index = initValues.length; --index >= 0;)
					values[index] = initValues[index].toString();
				setComboValues(cb, values);
				cb.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent event)
					{
						// Reacting only to SELECTED avoids a second notification for the
						// DESELECTED event of the old item.
						if(event.getStateChange() == ItemEvent.SELECTED)
							self.stateChanged(new ChangeEvent(cb));
					}

				});
				widgets_[i] = cb;
				break;

			case EDITABLE_COMBOBOX:
				final JComboBox cb2 = new JComboBox();
				cb2.setFont(cb2.getFont().deriveFont(Font.PLAIN));
				cb2.setBorder(BorderFactory.createEmptyBorder());
				cb2.setEditable(true);
				// Unlike the fixed combo types, this path casts directly to String[], so other
				// arrays are not converted.
				setComboValues(cb2, (String[])attrsSpec_[i].getInitValues());
				cb2.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent event)
					{
						if(event.getStateChange() == ItemEvent.SELECTED)
							self.stateChanged(new ChangeEvent(cb2));
					}

				});
				widgets_[i] = cb2;
				break;

			case NUMBER:
				final JTextField ntf = new JTextField(attrsSpec_[i].getInitValues() != null ? attrsSpec_[i].getInitValues().toString() : null);
				ntf.setBorder(BorderFactory.createEmptyBorder());
				String format = attrsSpec_[i].format_;
				// a format containing '.' marks a floating point value
				final boolean floatNumbers = !SccUtil.isEmptyString(format) && format.indexOf('.') >= 0;
				ntf.addKeyListener(new KeyAdapter() {
					public void keyTyped(KeyEvent event)
					{
						char c = event.getKeyChar();
						// Digits and '-' always pass. '.' passes only for float formats; for
						// example, format "0.00" allows "1.5", while a null format rejects the
						// '.'. Rejected keys still schedule a change notification.
						if(!floatNumbers && c == '.')
							event.consume();
						else
						if((c < '0' || c > '9') && c != '.' && c != '-')
							event.consume();
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								self.stateChanged(new ChangeEvent(ntf));
							}

						});
					}

				});
				widgets_[i] = ntf;
				break;

			case COLOR_CHOOSER:
				final ColorChooserPanel panel = new ColorChooserPanel();
				panel.setColor((Color)attrsSpec_[i].getInitValues());
				// Hiding the browse button on read-only rows leaves only the text visible.
				if(attrsSpec_[i].isReadOnly())
					panel.button.setVisible(false);
				// The panel listens to each chooser's own ChangeSource and relays those events
				// through stateChanged.
				panel.changeSrc.addListener(this);
				widgets_[i] = panel;
				break;

			case FILE_CHOOSER:
				final FileChooserPanel panel2 = new FileChooserPanel(false);
				panel2.textField.setText((String)attrsSpec_[i].getInitValues());
				// Right alignment keeps the end of a long file path visible.
				panel2.textField.setHorizontalAlignment(JTextField.RIGHT);
				if(attrsSpec_[i].isReadOnly())
					panel2.button.setVisible(false);
				panel2.changeSrc.addListener(this);
				widgets_[i] = panel2;
				break;

			case FOLDER_CHOOSER:
				final FileChooserPanel panel3 = new FileChooserPanel(true);
				panel3.textField.setText((String)attrsSpec_[i].getInitValues());
				if(attrsSpec_[i].isReadOnly())
					panel3.button.setVisible(false);
				panel3.changeSrc.addListener(this);
				widgets_[i] = panel3;
				break;
			}
			// The name set here is what getWidget searches by.
			widgets_[i].setName(attrsSpec_[i].getName());
		}

	}

	public void createUI(boolean noScroll)
	{
		setLayout(new BorderLayout());
		// The leading space is only padding; getTitleLabel trims it.
		titleLabel_ = new JLabel(" Attributes");
		setTitleAlignment(JLabel.CENTER);
		add(titleLabel_, BorderLayout.NORTH);
		topTable_ = new JTable();
		// A height of 27 gives the embedded widgets and chooser buttons room in every row.
		topTable_.setRowHeight(27);
		topTable_.setBorder(BorderFactory.createEmptyBorder());
		topTable_.setModel(new TableModel());
		if(noScroll)
			topTable_.setShowGrid(false);
		topTable_.getColumnModel().getColumn(0).setCellRenderer(new TableCellRenderer());
		topTable_.getColumnModel().getColumn(1).setCellRenderer(new TableCellRenderer());
		topTable_.getColumnModel().getColumn(1).setCellEditor(new TableCellEditor());
		topTable_.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		if(noScroll)
		{
			// Without a scroll pane, JTable does not install its column header, so the table shows
			// only rows.
			add(topTable_);
		} else
		{
			JScrollPane scrollPane = new JScrollPane(topTable_);
			add(scrollPane);
		}
	}

	public int getAttributesCount()
	{
		return attrsSpec_.length;
	}

	public String getTitleLabel()
	{
		return titleLabel_.getText().trim();
	}

	/**
	 * Always returns a string. A combo box with no selection gives "null", which matches the
	 * fallback in getInitValueAtIndex for a spec with no entries.
	 */
	public String getValueAtIndex(int i)
	{
		AttrType attrtype = attrsSpec_[i].getType();
		switch(attrtype)
		{
		case BOOLEAN:
			return String.valueOf(((JCheckBox)widgets_[i]).isSelected());

		case DATE:
		case MULTI_LINES:
			return "not supported yet the type: " + attrsSpec_[i].getType();

		case COMBOBOX:
		case EDITABLE_COMBOBOX:
		case CHECK_COMBOBOX:
		case RADIO_COMBOBOX:
			return String.valueOf(((JComboBox)widgets_[i]).getSelectedItem());

		case COLOR_CHOOSER:
			return ((ColorChooserPanel)widgets_[i]).textField.getText();

		case FILE_CHOOSER:
		case FOLDER_CHOOSER:
			return ((FileChooserPanel)widgets_[i]).textField.getText();

		default:
			return ((JTextField)widgets_[i]).getText();
		}
	}

	/**
	 * Scans from the end, so with duplicate names the last spec wins, unlike getAttributeIndex and
	 * setFocusAttribute, which take the first match.
	 */
	public String getValueOf(String name)
	{
		for(int i = attrsSpec_.length; --i >= 0;)
			if(SccUtil.equalObjects(attrsSpec_[i].getName(), name))
				return getValueAtIndex(i);
		return null;
	}

	public Component getWidget(String name)
	{
		for(int i = widgets_.length; --i >= 0;)
			if(SccUtil.equalObjects(widgets_[i].getName(), name))
				return widgets_[i];
		return null;
	}

	/**
	 * Compares string forms entry by entry. For example, a NUMBER spec with Integer 123 gives
	 * "123"; typing "1234" makes the panel dirty, and deleting the last digit makes it clean
	 * again. A COMBOBOX spec of {"Yes", "* No"} is clean while "No" is selected.
	 */
	public boolean isDirty()
	{
		for(int i = 0; i < getAttributesCount(); i++)
			if(!getValueAtIndex(i).equals(getInitValueAtIndex(i)))
				return true;

		return false;
	}

	public void resizeTable()
	{
		SccUtil.resizeTable(topTable_);
	}

	/**
	 * An index outside the widget range is ignored. Check boxes and fixed combo boxes notify
	 * listeners through their own widget listeners, while setText on text fields fires no key
	 * events, so those updates produce no change notification.
	 */
	public void setAttribute(int i, String value)
	{
		if(i < 0 || i >= widgets_.length)
			return;
		AttrSpec attrspec = attrsSpec_[i];
		AttrType attrtype = attrspec.getType();
		switch(attrtype)
		{
		case BOOLEAN:
			((JCheckBox)widgets_[i]).setSelected("true".equalsIgnoreCase(value));
			break;

		case DATE:
		case MULTI_LINES:
			System.out.println("not implemented yet type: " + attrspec.getType());
			break;

		case COMBOBOX:
		case EDITABLE_COMBOBOX:
		case CHECK_COMBOBOX:
		case RADIO_COMBOBOX:
			((JComboBox)widgets_[i]).setSelectedItem(value);
			break;

		case COLOR_CHOOSER:
			((ColorChooserPanel)widgets_[i]).setColor(string2Color(value));
			break;

		case FILE_CHOOSER:
		case FOLDER_CHOOSER:
			((FileChooserPanel)widgets_[i]).textField.setText(value);
			break;

		default:
			((JTextField)widgets_[i]).setText(value);
			break;
		}
	}

	/**
	 * An unknown name is silently ignored.
	 */
	public void setAttributeValue(String name, String value)
	{
		int i = getAttributeIndex(name);
		if(i >= 0)
			setAttribute(i, value);
	}

	/**
	 * Replaces all items. Entries marked "* " are added without the marker; if several are marked,
	 * the last one is selected. With no mark, the box keeps its default selection of the first
	 * item added.
	 */
	public void setComboValues(JComboBox box, String values[])
	{
		if(box == null || values == null)
			return;
		String selected = null;
		box.removeAllItems();
		for(String value : values)
		{
			// an entry prefixed with "* " is the initially selected one
			if(value.startsWith("* "))
			{
				selected = value.substring(2);
				box.addItem(selected);
			} else
			{
				box.addItem(value);
			}
		}

		if(selected != null)
			box.setSelectedItem(selected);
	}

	public void setFocusAttribute(int i, boolean flag)
	{
		if(i < 0 || i >= widgets_.length)
			return;
		// Selecting the row first keeps the table highlight on the attribute that receives focus.
		topTable_.getSelectionModel().setSelectionInterval(i, i);
		widgets_[i].requestFocusInWindow();
	}

	public void setFocusAttribute(String name, boolean flag)
	{
		for(int i = 0; i < attrsSpec_.length; i++)
		{
			if(attrsSpec_[i].getName().equals(name))
			{
				setFocusAttribute(i, flag);
				return;
			}
		}

	}

	public void setReadOnly(String name, boolean readOnly)
	{
		for(AttrSpec attrspec : attrsSpec_)
		{
			if(attrspec.getName().equals(name))
			{
				// The spec is shared with the table model, so editability changes at once; repaint
				// refreshes the label font.
				attrspec.setReadOnly(readOnly);
				topTable_.repaint();
				return;
			}
		}

	}

	public void setTitleAlignment(int alignment)
	{
		titleLabel_.setHorizontalAlignment(alignment);
	}

	public void setTitleLabel(String title)
	{
		// Null hides the title label instead of showing an empty one.
		if(title == null)
		{
			titleLabel_.setVisible(false);
		} else
		{
			titleLabel_.setVisible(true);
			titleLabel_.setText(title);
		}
	}

	/**
	 * Every widget edit ends here. The relayed event's source is the incoming ChangeEvent, not
	 * this panel, so listeners must unwrap getSource to reach the widget.
	 */
	public void stateChanged(ChangeEvent event)
	{
		changeSrc_.fireChangeEvent(event);
	}

	/**
	 * Produces the string that getValueAtIndex would return for an unchanged widget, so isDirty
	 * can compare them directly.
	 */
	private Object getInitValueAtIndex(int i)
	{
		Object initValues = attrsSpec_[i].getInitValues();
		AttrType attrtype = attrsSpec_[i].getType();
		switch(attrtype)
		{
		default:
			break;

		case COMBOBOX:
		case EDITABLE_COMBOBOX:
		case CHECK_COMBOBOX:
		case RADIO_COMBOBOX:
			String values[] = (String[])initValues;
			for(int j = 0; values != null && j < values.length; j++)
				if(values[j].startsWith("* "))
					return values[j].substring(2);

			// with no marked entry the box selects its first item, or none
			return values != null && values.length > 0 ? values[0] : "null";

		case COLOR_CHOOSER:
			return color2String((Color)initValues);
		}
		// Null initial values become "", matching an empty text field; a Boolean true becomes
		// "true", matching String.valueOf on a checked box.
		return initValues != null ? initValues.toString() : "";
	}

	protected int getAttributeIndex(String name)
	{
		for(int i = 0; i < attrsSpec_.length; i++)
			if(attrsSpec_[i].getName().equals(name))
				return i;

		return -1;
	}

	/**
	 * Returns the panel's own array, so changes to its specs affect this panel.
	 */
	protected AttrSpec[] getAttrsSpec()
	{
		return attrsSpec_;
	}

	protected Component[] getWidgets()
	{
		return widgets_;
	}

	private JLabel titleLabel_;
	/**
	 * Indexed in step with attrsSpec_; the renderer, editor and value accessors all depend on
	 * that.
	 */
	private Component widgets_[];
	private final AttrSpec attrsSpec_[];
	private JTable topTable_;
	/**
	 * Lets the anonymous listeners reach this panel's stateChanged.
	 */
	private final AttributesPanel self;
	/**
	 * Outside code registers here to hear about every edit in this panel, as the demo does for its
	 * Apply button.
	 */
	public ChangeSource changeSrc_;

}

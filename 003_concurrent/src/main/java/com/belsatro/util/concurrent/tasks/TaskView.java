/*
 * A Swing panel that shows live task activity as a table. As a TaskListener it receives events
 * from any thread and forwards each one to the table model inside a Runnable passed to
 * TGASwingUtil.invokeLater. The model appends a row when a task is queued, updates its state or
 * scope count in place, and drops the row when the task ends. A renderer colours every cell of a
 * row by its state text; failed or cancelled rows linger about a second before removal, while
 * completed ones go at once.
 */
package com.belsatro.util.concurrent.tasks;

import com.belsatro.util.swing.TGASwingUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class TaskView extends JPanel implements TaskListener
{
    private static final long serialVersionUID = 1L;

    private static class TaskModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;

        /**
         * One row per queued task; the name is taken from toString once at queue time and is never
         * refreshed.
         */
        private static class TaskRow
        {
            private final Task<?> task;

            String name;
            String state;
            int scopeCount;
            int priority;

            public TaskRow(Task<?> task, int priority)
            {
                this.task = task;
                this.name = task.toString();
                this.state = "QUEUED";
                this.scopeCount = 0;
                this.priority = priority;
            }
        }

        /**
         * Not synchronized; every mutation happens inside the invokeLater Runnables or the Swing
         * timer.
         */
        private final List<TaskRow> rows = new ArrayList<TaskRow>();

        @Override
        public int getColumnCount()
        {
            return 4;
        }

        @Override
        public int getRowCount()
        {
            return rows.size();
        }

        @Override
        public String getColumnName(int column)
        {
            switch (column)
            {
            case 0:
                return "Task";
            case 1:
                return "State";
            case 2:
                return "Scopes";
            case 3:
                return "Priority";
            }
            return "";
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // rowIndex must lie within 0 to rowCount minus one, as JTable supplies it; the two
            // numeric columns come back as boxed Integers.
            TaskRow row = rows.get(rowIndex);
            switch (columnIndex)
            {
            case 0:
                return row.name;
            case 1:
                return row.state;
            case 2:
                return row.scopeCount;
            case 3:
                return row.priority;
            }
            return "";
        }

        public void taskQueued(Task<?> task, int priority)
        {
            rows.add(new TaskRow(task, priority));
            // The new row is last, so the insertion index is size minus one; for example, the
            // third task queued is reported as row 2.
            fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        }

        public void taskStarted(Task<?> task)
        {
            setTaskState(task, "RUNNING");
        }

        public void taskFailed(Task<?> task)
        {
            setTaskState(task, "FAILED");
        }

        public void taskCompleted(Task<?> task)
        {
            setTaskState(task, "COMPLETED");
        }

        private void setTaskState(Task<?> task, String state)
        {
            // Rows are matched by identity, not equals, so two equal tasks with the same key keep
            // separate rows. Only the first match is updated, and an unknown task changes nothing
            // and fires no event.
            int rowIndex = 0;
            for (TaskRow row : rows)
            {
                if (row.task == task)
                {
                    row.state = state;
                    fireTableRowsUpdated(rowIndex, rowIndex);
                    break;
                }
                rowIndex++;
            }
        }

        public void scopeRegistered(Task<?> task, TaskScope<?> scope)
        {
            updateScopeCount(task, 1);
        }

        public void scopeDeregistered(Task<?> task, TaskScope<?> scope)
        {
            updateScopeCount(task, -1);
        }

        private void updateScopeCount(Task<?> task, int delta)
        {
            int rowIndex = 0;
            for (TaskRow row : rows)
            {
                if (row.task == task)
                {
                    // There is no lower bound, so a deregistration without an earlier registration
                    // drives the count below zero.
                    row.scopeCount += delta;
                    fireTableRowsUpdated(rowIndex, rowIndex);
                    break;
                }
                rowIndex++;
            }
        }

        public void remove(Task<?> task)
        {
            int rowIndex = 0;
            for (TaskRow row : rows)
            {
                if (row.task == task)
                {
                    // Removing by index while iterating is sound only because the loop breaks
                    // right afterwards; continuing would throw ConcurrentModificationException.
                    rows.remove(rowIndex);
                    fireTableRowsDeleted(rowIndex, rowIndex);
                    break;
                }
                rowIndex++;
            }
        }

        public void taskCancelled(Task<?> task)
        {
            setTaskState(task, "CANCELLED");
        }
    }

    private static class TaskCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column)
        {
            Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Reads the state from column 1 of the model using the view row; no sorter is
            // installed, so view rows and model rows coincide.
            Object state = table.getModel().getValueAt(row, 1);
            // Compares against the literals TaskModel writes, so a state renamed in only one place
            // would fall through to white.
            if ("RUNNING".equals(state))
                result.setBackground(Color.YELLOW);
            else if ("COMPLETED".equals(state))
                result.setBackground(Color.GREEN);
            else if ("FAILED".equals(state))
                result.setBackground(Color.RED);
            else if ("CANCELLED".equals(state))
                result.setBackground(Color.CYAN);
            else
                result.setBackground(Color.WHITE);

            return result;
        }
    }

    private final TaskModel model = new TaskModel();

    public TaskView()
    {
        setLayout(new BorderLayout());
        JTable table = new JTable(model);
        // Caps the state, scope and priority columns, leaving the rest of the width to the task
        // name.
        table.getColumnModel().getColumn(1).setMaxWidth(60);
        table.getColumnModel().getColumn(2).setMaxWidth(40);
        table.getColumnModel().getColumn(3).setMaxWidth(40);
        // Registered for Object, which covers all four columns because the model reports no more
        // specific column class.
        table.setDefaultRenderer(Object.class, new TaskCellRenderer());
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    @Override
    public void taskQueued(final Task<?> task, final int priority)
    {
        // The model is touched only inside this Runnable, never directly on the caller's thread,
        // and every listener method below follows the same pattern.
        TGASwingUtil.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                model.taskQueued(task, priority);
            }
        });
    }

    @Override
    public void taskStarted(final Task<?> task)
    {
        TGASwingUtil.invokeLater(new Runnable()
        {
            public void run()
            {
                model.taskStarted(task);
            }
        });
    }

    @Override
    public void taskFailed(final Task<?> task)
    {
        TGASwingUtil.invokeLater(new Runnable()
        {
            public void run()
            {
                model.taskFailed(task);
                // Failed rows stay briefly so their red state can be seen before the row goes.
                remove(task, true);
            }
        });
    }

    @Override
    public void taskCompleted(final Task<?> task)
    {
        TGASwingUtil.invokeLater(new Runnable()
        {
            public void run()
            {
                model.taskCompleted(task);
                // The row is removed in the same Runnable right after it is marked, so the
                // completed colour is never kept on screen.
                remove(task, false);
            }
        });
    }

    @Override
    public void taskCancelled(final Task<?> task)
    {
        TGASwingUtil.invokeLater(new Runnable()
        {
            public void run()
            {
                model.taskCancelled(task);
                // Cancelled rows linger like failed ones and are shown in cyan.
                remove(task, true);
            }
        });
    }

    @Override
    public void scopeRegistered(final Task<?> task, final TaskScope<?> scope)
    {
        TGASwingUtil.invokeLater(new Runnable()
        {
            public void run()
            {
                model.scopeRegistered(task, scope);
            }
        });
    }

    @Override
    public void scopeDeregistered(final Task<?> task, final TaskScope<?> scope)
    {
        TGASwingUtil.invokeLater(new Runnable()
        {
            public void run()
            {
                model.scopeDeregistered(task, scope);
            }
        });
    }

    /**
     * When delayed is true, removal waits about one second; Swing timers fire on the event thread,
     * so the model stays single-threaded.
     */
    private void remove(final Task<?> task, boolean delayed)
    {
        if (!delayed)
        {
            model.remove(task);
        }
        else
        {
            Timer timer = new Timer(1000, new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // If the row was already removed, model.remove finds nothing and fires no
                    // event.
                    model.remove(task);
                }
            });
            // Without this the timer would fire every second and keep calling remove for a row
            // that is already gone.
            timer.setRepeats(false);
            timer.start();
        }
    }
}

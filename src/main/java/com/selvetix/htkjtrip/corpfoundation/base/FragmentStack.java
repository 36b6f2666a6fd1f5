/*
 * Keeps an ordered record of fragments, oldest at index 0 and the current one last, behind one
 * private lock. Lookups go by position, by equals or by exact runtime class, so a subclass
 * instance never matches. Every removal path ends in remove, which drops the first equal entry.
 * Batch pops first collect the entries to drop into a separate list and then remove them one at a
 * time, so the stack is never changed while it is being iterated. Methods call each other while
 * holding the lock, which works because Java monitors are reentrant.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Predicate;

import java.util.List;
import java.util.Stack;

public class FragmentStack {

    private final Object lock = new Object();
    private final Stack<Fragment> stack = new Stack<>();

    /**
     * @param index
     * @return null 表示下标越界
     */
    public Fragment get(int index) {
        synchronized (lock) {
            if (index < 0 || stack.empty() || index >= stack.size()) {
                return null;
            }
            return stack.get(index);
        }
    }

    /**
     * Returns the position of the current (top) fragment, e.g. 2 for [A, B, C], or -1 on an empty
     * stack; stack.indexOf finds the first equal entry, so if the top fragment was also pushed
     * lower down, the lower index is returned.
     */
    public int indexOf() {
        synchronized (lock) {
            Fragment fragment = curr();
            if (fragment == null || stack.empty() || !stack.contains(fragment)) {
                return -1;
            }
            return stack.indexOf(fragment);
        }
    }

    public Fragment pop() {
        synchronized (lock) {
            if (!stack.empty()) {
                // Removes the top fragment through pop(Fragment) and returns it; an empty stack
                // gives null.
                return pop(stack.peek());
            }
            return null;
        }
    }

    public void popAll() {
        synchronized (lock) {
            // all() returns a null-free copy, so removing from the stack inside the loop does not
            // disturb the iteration.
            List<Fragment> activities = all();
            if (activities == null || activities.isEmpty()) {
                return;
            }
            Stream.of(activities).forEach(new Consumer<Fragment>() {
                @Override
                public void accept(Fragment elem) {
                    popFragmentFromStack(elem);
                }
            });
        }
    }

    /**
     * Scans from the bottom, so the oldest fragment whose class equals clz is returned; no match
     * gives null.
     */
    public <A extends Fragment> A get(final @NonNull Class<A> clz) {
        synchronized (lock) {
            final Optional<Fragment> next = Stream.of(stack).filter(new Predicate<Fragment>() {
                @Override
                public boolean test(Fragment value) {
                    return value != null && value.getClass().equals(clz);
                }
            }).findFirst();
            if (next == null || !next.isPresent()) {
                return null;
            }
            try {
                // The filter matched the exact runtime class clz, so this unchecked cast holds.
                return (A) next.get();
            } catch (Exception ignore) {
                ignore.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Position of the first entry equal to fragment, or -1 when it is absent.
     */
    public <A extends Fragment> int indexOf(@NonNull A fragment) {
        synchronized (lock) {
            if (stack.empty() || !stack.contains(fragment)) {
                return -1;
            }
            return stack.indexOf(fragment);
        }
    }

    public Fragment pop(int index) {
        synchronized (lock) {
            // An out-of-range index returns null and changes nothing; otherwise the fragment at
            // index is removed and returned.
            if (index < 0 || stack.empty() || index >= stack.size()) {
                return null;
            }
            return pop(stack.get(index));
        }
    }

    public void popAll(final List<Fragment> activitiesX) {
        synchronized (lock) {
            // A null or empty list does nothing, and listed fragments that are not on the stack
            // are skipped by remove.
            if (activitiesX == null || activitiesX.isEmpty()) {
                return;
            }
            Stream.of(activitiesX).forEach(new Consumer<Fragment>() {
                @Override
                public void accept(Fragment elem) {
                    popFragmentFromStack(elem);
                }
            });
        }
    }

    public Fragment pop(Fragment fragment) {
        synchronized (lock) {
            // Returns the argument itself even when it was not on the stack, so a non-null result
            // does not prove a removal.
            return popFragmentFromStack(fragment);
        }
    }

    public <A extends Fragment> Fragment pop(@NonNull final Class<A> clz) {
        synchronized (lock) {
            // With no fragment of class clz, get returns null and pop(null) removes nothing and
            // returns null.
            return pop(get(clz));
        }
    }

    public List<Fragment> all() {
        synchronized (lock) {
            // Builds a new list on each call and drops null entries.
            return Stream.of(stack).filter(new Predicate<Fragment>() {
                @Override
                public boolean test(Fragment value) {
                    return value != null;
                }
            }).toList();
        }
    }

    public Fragment curr() {
        synchronized (lock) {
            try {
                // lastElement throws on an empty stack; the catch turns that into null.
                return stack.lastElement();
            } catch (Exception ignore) {
                return null;
            }
        }
    }

    public <A extends Fragment> boolean exist(final A x) {
        synchronized (lock) {
            if (x != null) {
                // True when some entry equals x; a null x always gives false.
                return Stream.of(stack).filter(new Predicate<Fragment>() {
                    @Override
                    public boolean test(Fragment value) {
                        return value != null && value.equals(x);
                    }
                }).count() > 0;
            } else {
                return false;
            }
        }
    }

    public <A extends Fragment> boolean exist4Class(final @NonNull Class<A> clz) {
        synchronized (lock) {
            // Matches the exact runtime class, as get(Class) does.
            return Stream.of(stack).filter(new Predicate<Fragment>() {
                @Override
                public boolean test(Fragment value) {
                    return value != null && value.getClass().equals(clz);
                }
            }).count() > 0;
        }
    }

    public <A extends Fragment> int existCount4Class(final @NonNull Class<A> clz) {
        synchronized (lock) {
            return (int) Stream.of(stack).filter(new Predicate<Fragment>() {
                @Override
                public boolean test(Fragment value) {
                    return value != null && value.getClass().equals(clz);
                }
            }).count();
        }
    }

    /**
     * Index of the oldest fragment of exactly aClass, or -1 for a null class or no match.
     */
    public <A extends Fragment> int indexOf4Class(Class<A> aClass) {
        synchronized (lock) {
            if (aClass != null) {
                Fragment a = get(aClass);
                if (a == null) {
                    return -1;
                }
                if (stack.empty() || !stack.contains(a)) {
                    return -1;
                }
                return stack.indexOf(a);
            }
            return -1;
        }
    }

    public List<Fragment> list(final @NonNull Class<Fragment> clz) {
        synchronized (lock) {
            return Stream.of(stack).filter(new Predicate<Fragment>() {
                @Override
                public boolean test(Fragment value) {
                    return value != null && value.getClass().equals(clz);
                }
            }).toList();
        }
    }

    public <A extends Fragment> void popAllExcept(@NonNull final A x) {
        synchronized (lock) {
            // Collects every entry not equal to x, nulls included, and removes them, so only
            // entries equal to x remain; e.g. [A, B, C] with x = B leaves [B].
            popAll(Stream.of(stack).filter(new Predicate<Fragment>() {
                @Override
                public boolean test(Fragment value) {
                    return value == null || !value.equals(x);
                }
            }).toList());
        }
    }

    public <A extends Fragment> void popAllUntilTheOne(A x) {
        synchronized (lock) {
            // exist guarantees x is non-null and on the stack, and each pass removes an entry that
            // is not x, so the loop ends with x on top; e.g. [A, B, C] with x = A pops C, then B,
            // leaving [A].
            if (exist(x)) {
                while (true) {
                    Fragment curr = curr();
                    if (x != null && curr.equals(x)) {
                        break;
                    }
                    pop(curr);
                }
            }
        }
    }

    public <A extends Fragment> void popAllUntilTheOneClass(final @NonNull Class<A> clz) {
        synchronized (lock) {
            // A fragment of exactly clz is known to remain, so curr() never runs out; everything
            // above the topmost match is popped.
            if (exist4Class(clz)) {
                while (true) {
                    Fragment curr = curr();
                    if (curr != null && curr.getClass().equals(clz)) {
                        break;
                    }
                    pop(curr);
                }
            }
        }
    }

    public Fragment popFragmentFromStack(Fragment x) {
        synchronized (lock) {
            remove(x);
            // Returns x whether or not it was found, which is what the pop variants pass back.
            return x;
        }
    }

    public Fragment pre() {
        synchronized (lock) {
            // Fragment just below the current one; e.g. [A, B, C] gives B, while one entry asks
            // for get(-1) and an empty stack asks for get(-2), both giving null.
            int indexOf = indexOf();
            return get(indexOf - 1);
        }
    }

    public <A extends Fragment> void push(@NonNull A x) {
        synchronized (lock) {
            // Duplicates are allowed; the pushed fragment becomes curr().
            stack.push(x);
        }
    }

    public void remove(Fragment fragment) {
        synchronized (lock) {
            // A fragment that is absent returns early; otherwise only its first equal entry is
            // removed.
            if (stack.empty() || !stack.contains(fragment)) {
                return;
            }
            try {
                stack.remove(fragment);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    public int size() {
        // Counts every entry, including any null ones that all() would leave out.
        return stack.size();
    }
}

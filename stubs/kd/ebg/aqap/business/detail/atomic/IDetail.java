// Stand-in for the host platform's marker of a detail query.
package kd.ebg.aqap.business.detail.atomic;

public interface IDetail {
}
